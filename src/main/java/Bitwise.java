/**
 * Bit and byte readers for the packed resource formats. A field is read most significant bit
 * first, where bit 0 is the top bit of element 0 and each element holds one byte.
 */
public final class Bitwise
{
    public static int read( int bits, short[] v, int offset )
    {
        return read( bits, v, offset, false );
    }

    public static int read( int bits, short[] v, int offset, boolean signed )
    {
        int rez = 0;
        // Bit i sits in byte i >> 3, at 7 - (i & 7) from the low end: offset 10 reads byte 1 under
        // mask 0x20. Fields wider than 32 bits lose their top bits.
        for ( int i = offset; i < offset + bits; i++ )
            rez = ( rez << 1 ) | ( ( v[ i >> 3 ] >> ( 7 - ( i & 7 ) ) ) & 1 );
        return signed ? toSigned( rez, bits ) : rez;
    }

    public static int read( int bits, byte[] v, int offset )
    {
        return read( bits, v, offset, false );
    }

    public static int read( int bits, byte[] v, int offset, boolean signed )
    {
        int rez = 0;
        for ( int i = offset; i < offset + bits; i++ )
            rez = ( rez << 1 ) | ( ( v[ i >> 3 ] >> ( 7 - ( i & 7 ) ) ) & 1 );
        return signed ? toSigned( rez, bits ) : rez;
    }

    // two's complement of a field of the given width; 10 bits of 0x3FF give -1
    private static int toSigned( int value, int bits )
    {
        return ( value << ( 32 - bits ) ) >> ( 32 - bits );
    }

    /**
     * A 2-byte little-endian value, as the counts of the .res files are stored.
     */
    public static short readShort( byte[] v, int offset )
    {
        // The low byte comes first: bytes 0x34, 0x12 give 0x1234. Values from 0x8000 up come back
        // negative.
        return ( short ) ( ( v[ offset ] & 0xFF ) | ( ( v[ offset + 1 ] & 0xFF ) << 8 ) );
    }

    public static int bytesToInt( byte[] v, int offset, boolean bigEndian )
    {
        int rez = 0;
        for ( int i = 0; i < 4; i++ )
            rez |= ( v[ offset + i ] & 0xFF ) << ( bigEndian ? ( 24 - 8 * i ) : ( 8 * i ) );
        return rez;
    }

    /**
     * Four big-endian bytes, as PNG fields are written.
     */
    public static byte[] intToBytes( int value )
    {
        // 0x0102 gives { 0, 0, 1, 2 }.
        return new byte[] { ( byte ) ( value >> 24 ), ( byte ) ( value >> 16 ), ( byte ) ( value >> 8 ), ( byte ) value };
    }
}
