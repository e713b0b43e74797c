import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartIT
{
    @Test( timeout = 30000 )
    public void loadsThenShowsTheLanguageScreen() throws Exception
    {
        GameDriver game = GameDriver.start();
        game.waitState( 2, 5000 );
        game.waitState( 16, 15000 );
        assertNotNull( game.get( "CResManager", "hardcode" ) );
        assertEquals( 0, game.getInt( "CGame", "selLanguage" ) );
        game.stop();
    }
}
