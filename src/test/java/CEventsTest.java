/*
 * Exercises CEvents: per-pass values for each id, the queue that feeds later passes, the external
 * queue that turns device key codes into game keys, and the stack of saved event sets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CEventsTest
{
    @Before
    public void setUp()
    {
        // Drains whatever earlier tests left queued. Each processEventQueue can fill the pass
        // again, so the loop clears and processes until the queue is empty.
        CEvents.clearEvents();
        while ( CEvents.hasEventsInQueue() )
        {
            CEvents.processEventQueue();
            CEvents.clearEvents();
        }
    }

    @Test
    public void valuesKeepTheirOrderAndClearingIsPerId()
    {
        CEvents.setEvent( 0, 7 );
        CEvents.setEvent( 3, 1 );
        CEvents.setEvent( 0, -2 );
        CEvents.setEvent( 0, 7 );
        // Values stay in arrival order, duplicates included, and getEvent with a value matches
        // only that id and value pair.
        assertArrayEquals( new int[] { 7, -2, 7 }, CEvents.getEventValues( 0 ) );
        assertTrue( CEvents.getEvent( 0, -2 ) );
        assertFalse( CEvents.getEvent( 0, 1 ) );
        assertFalse( CEvents.getEvent( 3, 7 ) );

        // Clearing id 0 leaves the value of id 3 in place.
        CEvents.clearEvent( 0 );
        assertFalse( CEvents.getEvent( 0 ) );
        assertArrayEquals( new int[] { 1 }, CEvents.getEventValues( 3 ) );
    }

    @Test
    public void eventsPastOnePassWaitInTheQueue()
    {
        int max = IEvents.MAX_EVENTS_IN_A_LOOP;
        for ( int i = 0; i < max + 2; i++ )
            CEvents.setEvent( IEvents.UPDATE, i );
        // Only MAX_EVENTS_IN_A_LOOP values fit in one pass; the last two wait in the queue.
        assertEquals( max, CEvents.getEventValues( IEvents.UPDATE ).length );
        assertTrue( CEvents.hasEventsInQueue() );

        // a full pass takes nothing more
        CEvents.processEventQueue();
        assertEquals( max, CEvents.getEventValues( IEvents.UPDATE ).length );

        CEvents.clearEvents();
        // Once the pass is cleared, the waiting values arrive in order: max, then max + 1.
        CEvents.processEventQueue();
        assertArrayEquals( new int[] { max, max + 1 }, CEvents.getEventValues( IEvents.UPDATE ) );
        assertFalse( CEvents.hasEventsInQueue() );
    }

    @Test
    public void keyCodesBecomeTheGamesKeys()
    {
        // The key codes are fed with the controller set as CMIDlet.control.
        CMIDlet.control = CController.getInstance();
        CEvents.clearEvents();
        int[] codes = { IKeyCodes.KEY_UP, IKeyCodes.KEY_SELECT, IKeyCodes.KEY_SOFT_LEFT, IKeyCodes.KEY_SOFT_RIGHT, IKeyCodes.KEY_0 };
        for ( int i = 0; i < codes.length; i++ )
            CEvents.setExternalEvent( IEvents.KEY_PRESSED, codes[ i ] );
        CEvents.setExternalEvent( IEvents.KEY_RELEASED, IKeyCodes.KEY_DOWN );
        CEvents.setExternalEvent( IEvents.POINTER_PRESSED, 5 << 16 | 6 );
        assertTrue( CEvents.hasEventsInExternalQueue() );
        // External events stay out of the current pass until they are moved.
        assertFalse( CEvents.getEvent() );

        CEvents.moveExternalEventsToMainEventQueue();
        assertFalse( CEvents.hasEventsInExternalQueue() );
        // Device codes map to IConstants keys, KEY_0 maps to the character '0', and the pointer
        // value passes through unchanged.
        assertArrayEquals( new int[] { IConstants.KEY_UP, IConstants.KEY_SELECT, IConstants.KEY_SOFT_LEFT, IConstants.KEY_SOFT_RIGHT, '0' },
            CEvents.getEventValues( IEvents.KEY_PRESSED ) );
        assertTrue( CEvents.getEvent( IEvents.KEY_RELEASED, IConstants.KEY_DOWN ) );
        assertTrue( CEvents.getEvent( IEvents.POINTER_PRESSED, 5 << 16 | 6 ) );
    }

    @Test
    public void savedEventsComeBackInReverseOrder()
    {
        CEvents.setEvent( 0, 1 );
        CEvents.saveEvents( true );
        CEvents.clearEvents();
        CEvents.setEvent( 0, 2 );
        CEvents.saveEvents( true );
        CEvents.clearEvents();
        CEvents.setEvent( 0, 3 );
        CEvents.saveEvents( false );
        CEvents.clearEvents();

        // The last set was saved with false, and loading it brings back no event.
        CEvents.loadSavedEvents();
        assertFalse( CEvents.getEvent() );
        CEvents.loadSavedEvents();
        assertArrayEquals( new int[] { 2 }, CEvents.getEventValues( 0 ) );
        CEvents.clearEvents();
        // Next come the sets saved with true, newest first: value 2, then value 1.
        CEvents.loadSavedEvents();
        assertArrayEquals( new int[] { 1 }, CEvents.getEventValues( 0 ) );
        CEvents.clearEvents();
        // nothing left to give back
        CEvents.loadSavedEvents();
        assertFalse( CEvents.getEvent() );
    }
}
