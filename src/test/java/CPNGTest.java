/*
 * Builds small PNG byte streams and sprite tile records by hand to check CPNG's light-mask
 * conversion and its tile placement.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import org.junit.Test;

public class CPNGTest
{
    private static void chunk( ByteArrayOutputStream png, String name, byte[] data )
    {
        int start = png.size();
        png.write( Bitwise.intToBytes( data.length ), 0, 4 );
        png.write( name.getBytes(), 0, 4 );
        png.write( data, 0, data.length );
        // The CRC covers the chunk name and data but not the length, as the PNG format requires.
        png.write( Bitwise.intToBytes( crc( png.toByteArray(), start + 4, 4 + data.length ) ), 0, 4 );
    }

    private static int crc( byte[] b, int off, int len )
    {
        CRC32 crc = new CRC32();
        crc.update( b, off, len );
        return ( int ) crc.getValue();
    }

    @Test
    public void aLightMaskKeepsTheTransparencyChunkValid()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write( new byte[] { ( byte ) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a }, 0, 8 );
        chunk( out, "PLTE", new byte[] { ( byte ) 0xFF, 0, 0, 0x40, 0, 0 } );
        chunk( out, "tRNS", new byte[] { 0, ( byte ) 0xFF } );
        byte[] png = out.toByteArray();

        CPNG.convertToLightMask( png, 0 );
        // The tRNS chunk starts after the 8-byte signature and the 18-byte PLTE chunk: 4 bytes of
        // length, 4 of name, 6 of data and 4 of CRC.
        int trns = 8 + 18;
        assertArrayEquals( new byte[] { 0, ( byte ) 0xBF }, new byte[] { png[ trns + 8 ], png[ trns + 9 ] } );
        // The conversion rewrites the transparency bytes at trns + 8, so the CRC at trns + 10 must
        // still match the name and data.
        assertEquals( crc( png, trns + 4, 6 ), Bitwise.bytesToInt( png, trns + 10, true ) );
    }

    @Test
    public void spriteTilesPlaceNegativeOffsetsLikeTheirRectangles()
    {
        // a 32-bit header, then tile 0: left, top, right, bottom, relative left and top (10 bits
        // each) and the transform (4 bits)
        int[] fields = { 0, 0, 9, 9, -3, -2, 0 };
        byte[] data = new byte[ 12 ];
        // Fields are packed most significant bit first from bit 32. Six ten-bit fields and one
        // 4-bit field end at bit 96, which fills the 12 bytes. Negative values are written as
        // their low ten bits.
        for ( int f = 0, bit = 32; f < fields.length; f++ )
            for ( int b = ( f < 6 ? 10 : 4 ) - 1; b >= 0; b--, bit++ )
                if ( ( fields[ f ] >> b & 1 ) != 0 )
                    data[ bit / 8 ] |= 0x80 >> ( bit % 8 );

        CRect r = CPNG.getSpriteTileClipRectangle( data, 0 );
        assertEquals( -3 + "," + -2, r.left + "," + r.top );
        assertArrayEquals( new int[] { -3, -2 }, CPNG.getSpriteTileImageCoordinates( data, 0, 10, 10 ) );
    }
}
