import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap fonts read from the font chunks of the font images. Slot n draws from FONT_IMAGES[n];
 * slot 0 is dark text, slot 1 light text. Text bytes are Latin-1 character codes.
 */
public class CFontManager
{
    // IGfx ids of the font images; CResManager.loadImage passes the matching slot to loadFontChunk
    public static final int[] FONT_IMAGES = { IGfx.FONT_DEFAULT, IGfx.FONT_DEFAULT_PAL_1 };

    // per slot: glyph descriptions [tileCount, width, spaceBefore, spaceAfter, 5 bytes per tile]
    private static byte[][][] glyphs = new byte[ FONT_IMAGES.length ][][];
    // per slot: character code -> glyph index, -1 when the font lacks it
    private static short[][] glyphIndex = new short[ FONT_IMAGES.length ][];
    // per slot: character code -> pen advance
    private static int[][] advances = new int[ FONT_IMAGES.length ][];
    private static int[] lineHeights = new int[ FONT_IMAGES.length ];

    public static void loadFontChunk( byte[] chunk, int font, int palette )
    {
        // A chunk for a slot outside FONT_IMAGES is ignored.
        if ( font < 0 || font >= FONT_IMAGES.length )
            return;

        char[] symbols = CPNG.getFontSymbols( chunk );
        byte[][] desc = CPNG.getFontDescription( chunk );
        // The height is read unsigned, so a byte of 200 stays 200 rather than -56.
        int height = CPNG.getFontHeight( chunk ) & 0xFF;

        short[] index = new short[ 256 ];
        for ( int c = 0; c < 256; c++ )
            index[ c ] = -1;
        // Codes of 256 and above are never mapped, since text is one byte per character. A symbol
        // listed twice maps to its last index.
        for ( int i = 0; i < symbols.length; i++ )
            if ( symbols[ i ] < 256 )
                index[ symbols[ i ] ] = ( short ) i;

        // a missing character advances like '?', or half the height without one
        int missing = ( index[ '?' ] >= 0 ) ? advance( desc[ index[ '?' ] ] ) : height / 2;
        int[] adv = new int[ 256 ];
        for ( int c = 0; c < 256; c++ )
            adv[ c ] = ( index[ c ] >= 0 ) ? advance( desc[ index[ c ] ] ) : missing;

        // The four tables are set together at the end, so a chunk that throws midway leaves the
        // slot unchanged.
        glyphs[ font ] = desc;
        glyphIndex[ font ] = index;
        advances[ font ] = adv;
        lineHeights[ font ] = height;
    }

    private static int advance( byte[] glyph )
    {
        // spaceBefore + width + spaceAfter: 1 + 6 + 1 advances 8.
        return ( glyph[ 2 ] & 0xFF ) + ( glyph[ 1 ] & 0xFF ) + ( glyph[ 3 ] & 0xFF );
    }

    /**
     * Draws text broken into lines at spaces to fit r's width; the block is centred vertically in
     * r and each line aligned by alignment (0 left, 1 centre, 2 right). A font without a loaded
     * slot of its own draws with slot 0.
     */
    public static void drawText( Graphics g, byte[] text, int font, int alignment, CRect r )
    {
        int slot = ( font >= 0 && font < FONT_IMAGES.length && glyphs[ font ] != null ) ? font : 0;
        if ( glyphs[ slot ] == null || text == null )
            return;
        Image img = CResManager.getImage( FONT_IMAGES[ slot ] );
        if ( img == null )
            return;

        int[] adv = advances[ slot ];
        int[] lines = breakLines( text, adv, r.width );
        // lines holds pairs, so lines.length / 2 is the line count. Three lines of height 10 in a
        // rect 50 high start 10 below its top. A taller block starts above r.top.
        int y = r.top + ( r.height - lines.length / 2 * lineHeights[ slot ] ) / 2;

        for ( int l = 0; l < lines.length; l += 2 )
        {
            int w = 0;
            for ( int i = lines[ l ]; i < lines[ l + 1 ]; i++ )
                w += adv[ text[ i ] & 0xFF ];

            int x = r.left;
            if ( alignment == 1 )
                x += ( r.width - w ) / 2;
            else if ( alignment == 2 )
                x += r.width - w;

            for ( int i = lines[ l ]; i < lines[ l + 1 ]; i++ )
            {
                int c = text[ i ] & 0xFF;
                // A character without a glyph draws nothing but still advances by the missing
                // width.
                if ( glyphIndex[ slot ][ c ] >= 0 )
                    drawGlyph( g, img, glyphs[ slot ][ glyphIndex[ slot ][ c ] ], x, y );
                x += adv[ c ];
            }
            y += lineHeights[ slot ];
        }
    }

    // each tile: srcX (2 bytes, big-endian), srcY, w, h, drawn at the glyph's origin
    private static void drawGlyph( Graphics g, Image img, byte[] glyph, int x, int y )
    {
        // spaceBefore offsets the tiles from the pen position.
        x += glyph[ 2 ] & 0xFF;
        for ( int t = 0, o = 4; t < ( glyph[ 0 ] & 0xFF ); t++, o += 5 )
            g.drawRegion( img, ( ( glyph[ o ] & 0xFF ) << 8 ) | ( glyph[ o + 1 ] & 0xFF ), glyph[ o + 2 ] & 0xFF,
                    glyph[ o + 3 ] & 0xFF, glyph[ o + 4 ] & 0xFF, 0, x, y, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Splits text into lines no wider than maxWidth, breaking at spaces and at '\n'; advance gives
     * each character code's width. A word wider than maxWidth keeps a line of its own. Returns
     * start and end (exclusive, trailing spaces left out) of each line, in pairs.
     */
    static int[] breakLines( byte[] text, int[] advance, int maxWidth )
    {
        // Room for 8 lines, doubled when full.
        int[] lines = new int[ 16 ];
        int n = 0;
        int len = text.length;
        int pos = 0;
        while ( pos < len )
        {
            int i = pos;
            int w = 0;
            int lastSpace = -1;
            while ( i < len && text[ i ] != '\n' )
            {
                // a space right after a word is where the line may break
                if ( text[ i ] == ' ' && i > pos && text[ i - 1 ] != ' ' )
                    lastSpace = i;
                w += advance[ text[ i ] & 0xFF ];
                // A break is taken only on a non-space past the width, so spaces alone never wrap.
                // Without an earlier space, the word keeps growing past maxWidth.
                if ( w > maxWidth && text[ i ] != ' ' && lastSpace >= 0 )
                {
                    i = lastSpace;
                    break;
                }
                i++;
            }

            int end = i;
            while ( end > pos && text[ end - 1 ] == ' ' )
                end--;
            if ( n + 2 > lines.length )
            {
                int[] grown = new int[ lines.length * 2 ];
                System.arraycopy( lines, 0, grown, 0, n );
                lines = grown;
            }
            lines[ n++ ] = pos;
            lines[ n++ ] = end;

            // skip the break character, and after a wrap the spaces that follow it
            pos = i + 1;
            if ( i < len && text[ i ] == ' ' )
                while ( pos < len && text[ pos ] == ' ' )
                    pos++;
        }

        int[] result = new int[ n ];
        System.arraycopy( lines, 0, result, 0, n );
        return result;
    }
}
