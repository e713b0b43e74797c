/*
 * Drives the running game through GameDriver with key presses and swipes, then checks its state,
 * on-screen texts and stored progress. Each test begins at a fresh main menu: easyOffersToResume
 * needs that menu, and leaveGame needs a game in play. Game fields are read and set by class and
 * field name strings, so a renamed field shows up only when a test runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Difficulties, playing by the rules, the quick menu and the saved progress. */
public class PlayIT extends RunningGame
{
    /**
     * Level index within the chosen difficulty; the first Easy level reads 0.
     */
    int level() throws Throwable
    {
        return game.getInt( "CGame", "level" );
    }

    /** From a game, the quick menu's main menu item: back to the difficulty menu. */
    void leaveGame() throws Throwable
    {
        game.key( SOFT_RIGHT );
        game.waitState( QUICK_MENU, 5000 );
        // The quick menu wraps: from its first item, one UP reaches Help, the last item, and the
        // next UP reaches the main menu item above it.
        game.key( UP );
        game.key( UP );
        assertEquals( ITxt.QM_MENU, game.menuText() );
        game.key( SOFT_LEFT );
        game.waitState( FEATURES_MENU, 5000 );
    }

    /** From the main menu, Play then Easy: the saved level is offered. */
    void easyOffersToResume() throws Throwable
    {
        // Play, then Easy as the difficulty menu's first item.
        game.key( SOFT_LEFT );
        game.waitState( FEATURES_MENU, 5000 );
        game.key( SOFT_LEFT );
        game.waitState( POPUP, 5000 );
        assertEquals( ITxt.RESUME_GAME, game.popupText() );
    }

    @Test( timeout = 40000 )
    public void difficultiesOfferTheSavedLevelAndKeepTheTrialLock() throws Throwable
    {
        game = GameDriver.toMenu( true );
        // With a nonzero first byte stored, Easy offers to resume; declining with SOFT_RIGHT
        // starts at level 0 on cell 21.
        GameDriver.saveProgress( new byte[] { 1, 0, 0, 0 } );
        easyOffersToResume();
        game.key( SOFT_RIGHT );
        game.waitState( GAME, 5000 );
        assertEquals( 0, level() );
        assertEquals( 21, game.cell() );
        leaveGame();
        // Leaving a game puts the difficulty menu back on its first item, so one DOWN reaches the
        // second difficulty, which the trial answers with the demo-finished popup.
        game.key( DOWN );
        game.key( SOFT_LEFT );
        game.waitState( POPUP, 5000 );
        assertEquals( ITxt.DEMO_FINISHED, game.popupText() );
        game.key( SOFT_RIGHT );
        game.waitState( FEATURES_MENU, 5000 );
        assertTrue( ( Boolean ) game.get( "CMIDlet", "isDemo" ) );
        // The cursor stays on the second difficulty after the popup, so SOFT_LEFT alone enters it
        // once isDemo is cleared: currentDiff 1, cell 12.
        game.set( "CMIDlet", "isDemo", false );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 1, game.getInt( "CGame", "currentDiff" ) );
        assertEquals( 12, game.cell() );
        leaveGame();
        game.set( "CMIDlet", "isDemo", true );
        game.key( DOWN );
        game.key( SOFT_LEFT );
        game.waitState( POPUP, 5000 );
        assertEquals( ITxt.DEMO_FINISHED, game.popupText() );
        // Accepting the popup requests the purchase address and ends the MIDlet.
        game.key( SOFT_LEFT );
        assertEquals( "http://localhost/buy", GameDriver.requestedUrl() );
        assertTrue( game.ended() );
    }

    @Test( timeout = 60000 )
    public void movesFollowTheRulesFromALostLevelToTheEndOfEasy() throws Throwable
    {
        game = GameDriver.toMenu( true );
        game.playEasy();
        assertEquals( "20 21 32 33 34", game.board() );
        game.key( RIGHT );
        assertTrue( game.shows( ANI_WRONG_RIGHT, 1000 ) );
        game.settle();
        assertEquals( 21, game.cell() );
        assertEquals( "20 21 32 33 34", game.board() );
        // A drag of three circle heights registers as a swipe. From 21, a downward swipe reaches
        // 33 and a leftward one reaches 32, so rows are 12 cells apart, and cells 21 and 33 leave
        // the board.
        int drag = 3 * game.getInt( "CController", "circleHeight" );
        game.swipe( 0, drag );
        assertEquals( 33, game.cell() );
        game.swipe( -drag, 0 );
        assertEquals( 32, game.cell() );
        assertEquals( "20 32 34", game.board() );
        // After a losing move, SOFT_LEFT on the popup replays the same level from its first board
        // and cell.
        game.movesToPopup( ITxt.LOST_LEVEL, UP );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 21, game.cell() );
        assertEquals( "20 21 32 33 34", game.board() );
        // These sequences win Easy levels 0 to 3; the last one brings the difficulty-finished
        // animation with the Easy win text instead of a popup.
        game.movesToPopup( ITxt.WIN_LEVEL, LEFT, DOWN, RIGHT, RIGHT );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 1, level() );
        game.movesToPopup( ITxt.WIN_LEVEL, RIGHT, RIGHT, DOWN, LEFT, LEFT );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 2, level() );
        game.movesToPopup( ITxt.WIN_LEVEL, DOWN, RIGHT, DOWN, LEFT, UP, LEFT );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 3, level() );
        game.moves( DOWN, RIGHT, RIGHT, UP, RIGHT, UP, LEFT );
        assertTrue( game.shows( ANI_FINISH_DIFF, 5000 ) );
        assertEquals( ITxt.EASY_WIN, game.text( game.poz( ANI_FINISH_DIFF ), 0 ) );
        game.key( SOFT_LEFT );
        game.waitState( FEATURES_MENU, 5000 );
    }

    @Test( timeout = 40000 )
    public void quickMenuResumesRestartsSwitchesSoundHelpsAndSavesOnLeaving() throws Throwable
    {
        game = GameDriver.toMenu( true );
        game.playEasy();
        game.moves( LEFT );
        // Resume must restore the cursor and board as they were left, while Retry resets both to
        // the level's start.
        String board = game.board();
        game.key( SOFT_RIGHT );
        game.waitState( QUICK_MENU, 5000 );
        assertEquals( ITxt.RESUME_QM, game.menuText() );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 20, game.cell() );
        assertEquals( board, game.board() );
        game.moves( DOWN );
        assertEquals( 32, game.cell() );
        game.key( SOFT_RIGHT );
        game.waitState( QUICK_MENU, 5000 );
        game.key( DOWN );
        assertEquals( ITxt.RETRY, game.menuText() );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 21, game.cell() );
        assertEquals( "20 21 32 33 34", game.board() );
        game.key( SOFT_RIGHT );
        game.waitState( QUICK_MENU, 5000 );
        game.key( DOWN );
        game.key( DOWN );
        assertEquals( ITxt.SOUND_ON, game.menuText() );
        game.key( SOFT_LEFT );
        // Choosing the sound item toggles soundMode between 1 and 0 and swaps its label, keeping
        // the quick menu open.
        assertEquals( 0, game.getInt( "CSoundEngine", "soundMode" ) );
        assertEquals( ITxt.SOUND_OFF, game.menuText() );
        game.key( SOFT_LEFT );
        assertEquals( 1, game.getInt( "CSoundEngine", "soundMode" ) );
        assertEquals( ITxt.SOUND_ON, game.menuText() );
        game.key( DOWN );
        game.key( DOWN );
        game.key( SOFT_LEFT );
        game.waitState( HELP, 5000 );
        game.key( SOFT_RIGHT );
        game.waitState( QUICK_MENU, 5000 );
        // Progress is still unwritten after the quick menu and help; leaving by the main menu item
        // stores it, with all four bytes zero after level 0.
        assertEquals( null, GameDriver.savedProgress() );
        game.key( UP );
        assertEquals( ITxt.QM_MENU, game.menuText() );
        game.key( SOFT_LEFT );
        game.waitState( FEATURES_MENU, 5000 );
        assertArrayEquals( new byte[] { 0, 0, 0, 0 }, GameDriver.savedProgress() );
    }

    @Test( timeout = 60000 )
    public void aLevelReachedIsOfferedAgainAfterANewStart() throws Throwable
    {
        game = GameDriver.toMenu( true );
        game.playEasy();
        game.movesToPopup( ITxt.WIN_LEVEL, LEFT, DOWN, RIGHT, RIGHT );
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        leaveGame();
        // A fresh MIDlet is started; accepting the resume offer returns to level 1, the level
        // reached before leaving, starting on cell 14.
        game = game.restart().menu( true );
        easyOffersToResume();
        game.key( SOFT_LEFT );
        game.waitState( GAME, 5000 );
        assertEquals( 1, level() );
        assertEquals( 14, game.cell() );
    }
}
