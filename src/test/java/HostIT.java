/*
 * Starts the game through GameDriver, then acts as the host does: it pauses and resumes, changes
 * the screen size, and checks which sounds the engine was asked to play. The checks read the
 * controller's state, menu labels and CSoundEngine's static fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** What the host does to the running MIDlet: interrupting it, turning its screen, playing sound. */
public class HostIT extends RunningGame
{
    @Test( timeout = 30000 )
    public void interruptionShowsThePauseScreenInMenusAndTheQuickMenuInAGame() throws Throwable
    {
        game = GameDriver.toMenu( true );
        // Moving the selection first lets the test check that the menu keeps it after the pause
        // screen.
        game.key( DOWN );
        game.pauseAndResume();
        game.waitState( PAUSE_APP, 5000 );
        assertEquals( ITxt.RESUME_APP, game.text( game.poz( ANI_PAUSE ), 0 ) );
        game.key( SOFT_LEFT );
        game.waitState( MAIN_MENU, 5000 );
        assertFalse( game.started( ANI_PAUSE ) );
        assertEquals( ITxt.MENU_TOP, game.menuText() );
        // UP from the second item returns to the first.
        game.key( UP );
        assertEquals( ITxt.MENU_START, game.menuText() );
        game.playEasy();
        // One move before the interruption; the cell after resuming shows the game kept its place.
        game.moves( LEFT );
        game.pauseAndResume();
        game.waitState( QUICK_MENU, 5000 );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        // DOWN adds 12 to the cell index, taking it from 20 to 32.
        assertEquals( 20, game.cell() );
        game.moves( DOWN );
        assertEquals( 32, game.cell() );
    }

    @Test( timeout = 30000 )
    public void aTurnedScreenShowsTheSwitchMessageUntilItIsTurnedBack() throws Throwable
    {
        game = GameDriver.toMenu( true );
        game.key( DOWN );
        // A portrait size, the opposite of the 320 by 240 set back below.
        game.screen( 240, 320 );
        game.waitState( FLIP_SCREEN, 5000 );
        assertEquals( ITxt.SWITCH_PHONE, game.popupText() );
        // This key, pressed while the message shows, must not move the menu: after the turn back
        // the item is still MENU_TOP.
        game.key( DOWN );
        game.screen( 320, 240 );
        game.waitState( MAIN_MENU, 5000 );
        assertFalse( game.started( ANI_POPUP ) );
        assertEquals( ITxt.MENU_TOP, game.menuText() );
        game.key( DOWN );
        assertEquals( ITxt.SOUND_ON, game.menuText() );
    }

    int sound() throws Throwable
    {
        // The sound CSoundEngine last took on, read from its lastIndex field.
        return game.getInt( "CSoundEngine", "lastIndex" );
    }

    @Test( timeout = 40000 )
    public void soundsAreAskedOfTheHostOnlyWhileSoundIsOn() throws Throwable
    {
        game = GameDriver.toMenu( true );
        // Reaching the menu with sound on asked for sound 0.
        assertEquals( 0, sound() );
        assertEquals( 1, game.getInt( "CSoundEngine", "lastSoundType" ) );
        game.playEasy();
        game.moves( DOWN );
        // A move asks for sound 7.
        assertEquals( 7, sound() );
        // the host had no player for it, and the engine is ready for the next sound
        assertFalse( ( Boolean ) game.get( "CSoundEngine", "inPlay" ) );
        assertEquals( 3, game.getInt( "CSoundEngine", "lastSoundType" ) );
        // Losing the level asks for sound 8; the LEFT, DOWN, RIGHT, RIGHT win below asks for sound
        // 9.
        game.movesToPopup( ITxt.LOST_LEVEL, RIGHT );
        assertEquals( 8, sound() );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        game.movesToPopup( ITxt.WIN_LEVEL, LEFT, DOWN, RIGHT, RIGHT );
        assertEquals( 9, sound() );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        game.key( SOFT_RIGHT );
        game.waitState( QUICK_MENU, 5000 );
        // In the quick menu, two DOWNs and the left soft key switch sound off, as soundMode 0
        // shows; two UPs and the left soft key go back to the game.
        game.key( DOWN );
        game.key( DOWN );
        game.key( SOFT_LEFT );
        assertEquals( 0, game.getInt( "CSoundEngine", "soundMode" ) );
        game.key( UP );
        game.key( UP );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        game.moves( RIGHT );
        assertEquals( 15, game.cell() );
        // A move with sound off leaves lastIndex at 9.
        assertEquals( 9, sound() );
    }
}
