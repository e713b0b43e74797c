/*
 * Checks the transitions CController asks for: the target state, the load effect, and whether the
 * exit and entry actions run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class CFSMTest
{
    private static void assertAsked( short state, short effect, boolean entry, CFSM fsm )
    {
        // Every request checked here runs the exit action and raises CHANGE_STATE. Clearing events
        // afterwards keeps that event from counting for the next check.
        assertEquals( state, fsm.nextState );
        assertEquals( effect, fsm.transitionEffect );
        assertTrue( fsm.executeExit );
        assertEquals( entry, fsm.executeEntry );
        assertTrue( CEvents.getEvent( IEvents.CHANGE_STATE ) );
        CEvents.clearEvents();
    }

    @Test
    public void transitionsAskForTheirEffectAndActions() throws Exception
    {
        // a fresh controller, whatever an earlier test made
        Field instance = CController.class.getDeclaredField( "instance" );
        // Nulls the private singleton so getInstance builds a new controller, whose first request
        // is LANGUAGE_SEL with LOAD_AMA.
        instance.setAccessible( true );
        instance.set( null, null );
        CEvents.clearEvents();

        CController c = CController.getInstance();
        assertAsked( IState.LANGUAGE_SEL, IState.LOAD_AMA, true, c );

        c.transitTo( IState.MAIN_MENU );
        // transitTo without an effect asks for LOAD_NONE.
        assertAsked( IState.MAIN_MENU, IState.LOAD_NONE, true, c );
        c.transitTo( IState.GAME, IState.LOAD_WAIT );
        assertAsked( IState.GAME, IState.LOAD_WAIT, true, c );

        // run() has moved to the loading state and keeps the real target aside
        c.currentState = IState.LOAD_WAIT;
        c.transitDestination = IState.GAME;
        c.processDo = true;
        c.returnFromLoading();
        // returnFromLoading clears processDo and asks for the kept destination without a load
        // effect.
        assertFalse( c.processDo );
        assertAsked( IState.GAME, IState.LOAD_NONE, true, c );

        // a frozen state is resumed: its entry action is skipped
        c.quickTransitTo( IState.POPUP );
        assertAsked( IState.POPUP, IState.LOAD_NONE, false, c );
        c.transitTo( IState.POPUP );
        // A plain transitTo to the same state runs the entry action again.
        assertAsked( IState.POPUP, IState.LOAD_NONE, true, c );
    }
}
