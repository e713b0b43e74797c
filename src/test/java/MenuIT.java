/*
 * Drives the screens before a game on a freshly started MIDlet: the language list, the sound
 * question, the splash, the main menu with its sound switch, help, credits and the exit popup, and
 * the ads. The checks read the selected language, the menu selection and label text ids from the
 * game's statics. They also read the ads' texts, which are byte arrays, and the URL the host was
 * asked to open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The screens before a game: language, sound question, splash, main menu and ads. */
public class MenuIT extends RunningGame
{
    int language() throws Throwable
    {
        return game.getInt( "CGame", "selLanguage" );
    }

    @Test( timeout = 30000 )
    public void languageKeysWrapATapMovesAndConfirmingAsksInThatLanguage() throws Throwable
    {
        game = GameDriver.start();
        game.waitState( LANGUAGE_SEL, 15000 );
        // UP from the first of four languages wraps to index 3, and DOWN wraps back to 0.
        game.key( UP );
        assertEquals( 3, language() );
        game.key( DOWN );
        assertEquals( 0, language() );
        game.key( DOWN );
        assertEquals( 1, language() );
        // Tapping the centre of the window's third sprite selects language 2.
        game.tap( game.centre( game.poz( ANI_LANGUAGE ), 2 ) );
        assertEquals( 2, language() );
        game.key( SELECT );
        game.waitState( SOUND_AMA, 5000 );
        // The question's text id is offset by the language index, here 2.
        assertEquals( ITxt.SOUNDS_Q_ENABLE + 2, game.text( game.poz( ANI_SOUND_AMA ), 0 ) );
    }

    @Test( timeout = 30000 )
    public void leftSoftKeyTurnsSoundOnAndTheSplashEndsAfterItsTime() throws Throwable
    {
        game = GameDriver.start();
        game.waitState( LANGUAGE_SEL, 15000 );
        game.key( SOFT_LEFT );
        game.waitState( SOUND_AMA, 5000 );
        assertEquals( ITxt.SOUNDS_Q_ENABLE, game.text( game.poz( ANI_SOUND_AMA ), 0 ) );
        game.key( SOFT_LEFT );
        game.waitState( SPLASH, 5000 );
        // The time is taken once SPLASH is seen, so the check below gives the splash a lower
        // bound.
        long shown = System.currentTimeMillis();
        assertEquals( 1, game.getInt( "CSoundEngine", "soundMode" ) );
        game.waitState( MAIN_MENU, 6000 );
        // More than 2.5 s pass between SPLASH and MAIN_MENU.
        assertTrue( System.currentTimeMillis() - shown > 2500 );
        // The menu window's third label is the sound item, reading SOUND_ON after the yes answer.
        assertEquals( ITxt.SOUND_ON, game.text( game.getInt( "CMenu", "menuAnimationPoz" ), 2 ) );
    }

    int selection() throws Throwable
    {
        return game.getInt( "CMenu", "curSelection" );
    }

    void tapItem( int item ) throws Throwable
    {
        // Items are three sprites apart, so item n is tapped at sprite n * 3.
        game.tap( game.centre( game.getInt( "CMenu", "menuAnimationPoz" ), item * 3 ) );
    }

    @Test( timeout = 40000 )
    public void mainMenuSelectsSwitchesSoundOpensScreensAndAsksToExit() throws Throwable
    {
        game = GameDriver.toMenu( false );
        assertEquals( 0, game.getInt( "CSoundEngine", "soundMode" ) );
        assertEquals( ITxt.MENU_START, game.menuText() );
        game.key( SOFT_LEFT );
        game.waitState( FEATURES_MENU, 5000 );
        game.key( SOFT_RIGHT );
        game.waitState( MAIN_MENU, 5000 );
        // UP from the first item wraps to the last, Credits.
        game.key( UP );
        assertEquals( ITxt.MENU_CREDITS, game.menuText() );
        game.key( DOWN );
        // Two DOWNs from Credits wrap to the first item and then reach the second.
        game.key( DOWN );
        assertEquals( ITxt.MENU_TOP, game.menuText() );
        // Tapping an item that is not selected only selects it.
        tapItem( 2 );
        assertEquals( 2, selection() );
        assertEquals( ITxt.SOUND_OFF, game.menuText() );
        // The left soft key on the sound item flips soundMode and its label each time.
        game.key( SOFT_LEFT );
        assertEquals( 1, game.getInt( "CSoundEngine", "soundMode" ) );
        assertEquals( ITxt.SOUND_ON, game.menuText() );
        game.key( SOFT_LEFT );
        assertEquals( 0, game.getInt( "CSoundEngine", "soundMode" ) );
        assertEquals( ITxt.SOUND_OFF, game.menuText() );
        tapItem( 3 );
        assertEquals( ITxt.MENU_HELP, game.menuText() );
        // A second tap on the selected item opens it.
        tapItem( 3 );
        game.waitState( HELP, 5000 );
        assertEquals( ITxt.HELP, game.text( game.poz( ANI_HELP ), 0 ) );
        game.key( SOFT_RIGHT );
        game.waitState( MAIN_MENU, 5000 );
        // DOWN from Help reaches Credits.
        game.key( DOWN );
        game.key( SOFT_LEFT );
        game.waitState( CREDITS, 5000 );
        assertEquals( ITxt.CREDITS, game.text( game.poz( ANI_TEXT_SCREEN ), 0 ) );
        game.key( SOFT_RIGHT );
        game.waitState( MAIN_MENU, 5000 );
        assertEquals( ITxt.MENU_CREDITS, game.menuText() );
        // The right soft key in the main menu asks to exit. The right key again cancels, and the
        // left one confirms and ends the MIDlet.
        game.key( SOFT_RIGHT );
        game.waitState( POPUP, 5000 );
        assertEquals( ITxt.EXIT_CONF, game.popupText() );
        game.key( SOFT_RIGHT );
        game.waitState( MAIN_MENU, 5000 );
        game.key( SOFT_RIGHT );
        game.waitState( POPUP, 5000 );
        game.key( SOFT_LEFT );
        assertTrue( game.ended() );
    }

    String ad() throws Throwable
    {
        return game.label( game.poz( ANI_IGA ), 0 );
    }

    @Test( timeout = 30000 )
    public void adsBrowseWrappingAndConfirmedTwiceOpenTheirLink() throws Throwable
    {
        game = GameDriver.toMenu( true );
        game.key( DOWN );
        assertEquals( ITxt.MENU_TOP, game.menuText() );
        game.key( SOFT_LEFT );
        game.waitState( ADVERTISE, 5000 );
        assertEquals( "Play more puzzles every day", ad() );
        game.key( RIGHT );
        assertEquals( "Try our next board game", ad() );
        // There are two ads: RIGHT from the second wraps to the first, and LEFT from the first
        // wraps to the second.
        game.key( RIGHT );
        assertEquals( "Play more puzzles every day", ad() );
        game.key( LEFT );
        assertEquals( "Try our next board game", ad() );
        game.key( SOFT_LEFT );
        // The first confirm shows a text screen about browser support instead of opening the link.
        assertEquals( ITxt.BROWSER_SUPPORT_FAULTY, game.text( game.poz( ANI_TEXT_SCREEN ), 0 ) );
        game.key( SOFT_RIGHT );
        // The right soft key closes only that text screen and leaves the ads screen open.
        assertFalse( game.started( ANI_TEXT_SCREEN ) );
        assertEquals( ADVERTISE, game.state() );
        game.key( SOFT_RIGHT );
        game.waitState( MAIN_MENU, 5000 );
        game.key( SOFT_LEFT );
        game.waitState( ADVERTISE, 5000 );
        // Back in the ads at the first, LEFT goes to the second, and two confirms request its link
        // and end the MIDlet.
        game.key( LEFT );
        game.key( SOFT_LEFT );
        game.key( SOFT_LEFT );
        assertEquals( "http://localhost/ads/2", GameDriver.requestedUrl() );
        assertTrue( game.ended() );
    }
}
