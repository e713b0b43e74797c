/*
 * Starts the MIDlet fresh, sees the loading animation, and checks that it fills
 * CResManager.hardcode and reaches the language screen with the first language chosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartIT extends RunningGame
{
    @Test( timeout = 30000 )
    public void loadsThenShowsTheLanguageScreen() throws Throwable
    {
        game = GameDriver.start();
        game.waitState( LOAD_AMA, 5000 );
        assertTrue( game.shows( ANI_LOADING, 5000 ) );
        game.waitState( LANGUAGE_SEL, 15000 );
        assertNotNull( game.get( "CResManager", "hardcode" ) );
        assertEquals( 0, game.getInt( "CGame", "selLanguage" ) );
        // The four language labels use consecutive text ids from LANG_EN.
        for ( int i = 0; i < 4; i++ )
            assertEquals( ITxt.LANG_EN + i, game.text( game.poz( ANI_LANGUAGE ), i ) );
    }
}
