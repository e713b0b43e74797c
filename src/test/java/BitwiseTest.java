/*
 * Checks Bitwise against worked values and against CPNG.readBits. Fields are read most significant
 * bit first and may cross element boundaries. Input is either a byte array or a short array
 * holding one unsigned byte per element. Signed reads extend the field's top bit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class BitwiseTest
{
    @Test
    public void fieldsAtOddOffsetsReadSignedAndUnsigned()
    {
        // a 10-bit field at bit 3: 0x3FF, then 0x200
        short[] ones = { 0x1F, 0xF8 };
        byte[] onesB = { 0x1F, ( byte ) 0xF8 };
        // 0x1F, 0xF8 is 00011111 11111000, so bits 3 to 12 are ten ones: 1023 unsigned and -1
        // signed.
        assertEquals( 1023, Bitwise.read( 10, ones, 3 ) );
        assertEquals( -1, Bitwise.read( 10, ones, 3, true ) );
        assertEquals( 1023, Bitwise.read( 10, onesB, 3 ) );
        assertEquals( -1, Bitwise.read( 10, onesB, 3, true ) );

        short[] top = { 0x10, 0x00 };
        byte[] topB = { 0x10, 0x00 };
        // In 00010000 00000000 only bit 3, the field's top bit, is set: 512 unsigned, or -512
        // signed.
        assertEquals( 512, Bitwise.read( 10, top, 3 ) );
        assertEquals( -512, Bitwise.read( 10, top, 3, true ) );
        assertEquals( -512, Bitwise.read( 10, topB, 3, true ) );
        // a positive signed field stays as it is
        assertEquals( 0x1FF, Bitwise.read( 10, new byte[] { 0x0F, ( byte ) 0xF8 }, 3, true ) );
        // a whole int
        assertEquals( Integer.MIN_VALUE, Bitwise.read( 32, new byte[] { ( byte ) 0x80, 0, 0, 0 }, 0, true ) );
    }

    @Test
    public void readsAgreeWithTheReferenceReader()
    {
        Random rnd = new Random( 7 );
        byte[] v = new byte[ 16 ];
        rnd.nextBytes( v );
        short[] s = new short[ v.length ];
        for ( int i = 0; i < v.length; i++ )
            s[ i ] = ( short ) ( v[ i ] & 0xFF );
        for ( int n = 0; n < 200; n++ )
        {
            // bits runs from 1 to 31 and offset from 0 to 128 - bits, so every field ends inside
            // the 16 bytes; the fixed seed repeats the same 200 cases.
            int bits = 1 + rnd.nextInt( 31 );
            int offset = rnd.nextInt( v.length * 8 - bits + 1 );
            boolean signed = rnd.nextBoolean();
            String at = bits + " bits at " + offset + ( signed ? " signed" : "" );
            int expected = CPNG.readBits( bits, v, offset, signed );
            assertEquals( at, expected, Bitwise.read( bits, v, offset, signed ) );
            assertEquals( at, expected, Bitwise.read( bits, s, offset, signed ) );
        }
    }

    @Test
    public void bytesAndIntsInBothEndians()
    {
        byte[] v = { 0x55, 0x34, ( byte ) 0xFE, ( byte ) 0x80, 0x01, 0x02 };
        // readShort takes the lower-addressed byte as the low one, so 0x34 then 0xFE give 0xFE34;
        // the mask is there because the result is a sign-extended short.
        assertEquals( 0xFE34, Bitwise.readShort( v, 1 ) & 0xFFFF );
        assertEquals( ( short ) 0x80FE, Bitwise.readShort( v, 2 ) );
        // With true the first byte is the most significant, with false the least; intToBytes
        // writes the big-endian order.
        assertEquals( 0x34FE8001, Bitwise.bytesToInt( v, 1, true ) );
        assertEquals( 0x0180FE34, Bitwise.bytesToInt( v, 1, false ) );
        assertEquals( 0xFE800102, Bitwise.bytesToInt( v, 2, true ) );

        assertArrayEquals( new byte[] { ( byte ) 0x80, ( byte ) 0xFF, 0x01, 0x02 }, Bitwise.intToBytes( 0x80FF0102 ) );
        assertEquals( -123456789, Bitwise.bytesToInt( Bitwise.intToBytes( -123456789 ), 0, true ) );
    }
}
