import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartIT implements Codes
{
    GameDriver game;

    @After
    public void stop() throws Throwable
    {
        if ( game != null )
            game.stop();
    }

    @Test( timeout = 30000 )
    public void loadsThenShowsTheLanguageScreen() throws Throwable
    {
        game = GameDriver.start();
        game.waitState( LOAD_AMA, 5000 );
        assertTrue( game.shows( ANI_LOADING, 5000 ) );
        game.waitState( LANGUAGE_SEL, 15000 );
        assertNotNull( game.get( "CResManager", "hardcode" ) );
        assertEquals( 0, game.getInt( "CGame", "selLanguage" ) );
        for ( int i = 0; i < 4; i++ )
            assertEquals( 94 + i, game.text( game.poz( ANI_LANGUAGE ), i ) );
    }
}
