/*
 * Tests CString.replace on byte arrays where a match starts inside a partial match that failed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CStringTest
{
    private static String replace( String main, String find, String replace )
    {
        return new String( CString.replace( main.getBytes(), find.getBytes(), replace.getBytes() ) );
    }

    @Test
    public void replaceFindsAMatchAfterAPartialOne()
    {
        // In "aab" the match starting at 0 fails on the second a, yet "ab" at index 1 must still
        // be found.
        assertEquals( "aX", replace( "aab", "ab", "X" ) );
        // "abac" fails at index 3 of "abab", so the scan must restart at index 2, where "abac"
        // matches, giving ab + X + !.
        assertEquals( "abX!", replace( "ababac!", "abac", "X" ) );
    }
}
