/*
 * Checks CFontManager.breakLines, which returns a start and an exclusive end byte offset for each
 * line. The width table gives every character one pixel.
 */
import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class CFontManagerTest
{
    // every character 1 pixel wide, except 0xE9 (Latin-1 e acute) which is 3
    private static String[] lines( String text, int width )
    {
        int[] advance = new int[ 256 ];
        Arrays.fill( advance, 1 );
        advance[ 0xE9 ] = 3;
        // Latin-1 keeps one byte per character, so 0xE9 indexes the width table directly.
        byte[] b = text.getBytes( java.nio.charset.StandardCharsets.ISO_8859_1 );
        int[] l = CFontManager.breakLines( b, advance, width );
        String[] s = new String[ l.length / 2 ];
        for ( int i = 0; i < s.length; i++ )
            s[ i ] = new String( b, l[ 2 * i ], l[ 2 * i + 1 ] - l[ 2 * i ], java.nio.charset.StandardCharsets.ISO_8859_1 );
        return s;
    }

    @Test
    public void breaksAtSpacesToFitTheWidth()
    {
        assertArrayEquals( new String[] { "hello", "world", "again" }, lines( "hello world again", 10 ) );
        assertArrayEquals( new String[] { "hello world", "again" }, lines( "hello world again", 11 ) );
        // Spaces at a break are dropped rather than kept on either line.
        assertArrayEquals( new String[] { "ab", "cd" }, lines( "ab    cd", 4 ) );
        // ab, a space and e acute measure 1 + 1 + 1 + 3 = 6, which fills the width; another space
        // and e acute would make 10.
        assertArrayEquals( new String[] { "ab \u00e9", "\u00e9" }, lines( "ab \u00e9 \u00e9", 6 ) );
    }

    @Test
    public void longWordsAndNewlines()
    {
        // A word wider than the line gets a line of its own and is not split.
        assertArrayEquals( new String[] { "a", "abcdefgh", "b" }, lines( "a abcdefgh b", 4 ) );
        assertArrayEquals( new String[] { "ab", "", "cd" }, lines( "ab\n\ncd", 20 ) );
        assertArrayEquals( new String[ 0 ], lines( "", 20 ) );
    }
}
