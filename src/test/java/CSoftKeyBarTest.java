/*
 * Tests that a CSoftKeyBar turns key presses queued in CEvents into its soft-key events, and that
 * saveSoftKeys and loadSoftKeys bring back an earlier set. Each press clears the shared static
 * event queue, queues one KEY_PRESSED, lets the bar translate it and reads back one event.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CSoftKeyBarTest
{
    private CSoftKeyBar bar;

    @Before
    public void setUp()
    {
        CEvents.clearEvents();
        bar = new CSoftKeyBar( 0, 215, 320, 25, ( byte ) 3, -1 );
        // as CWindowManager.addSoftButtons( BTN_SELECT, -1 ): no right key
        bar.setSoftKeys( IGfx.BTN_SELECT, IEvents.SOFT_LEFT, -1, IEvents.SOFT_LEFT, -1, -1 );
    }

    private boolean press( int key, int event )
    {
        // Clearing first means an event left by an earlier press cannot satisfy the check.
        CEvents.clearEvents();
        CEvents.setEvent( IEvents.KEY_PRESSED, key );
        bar.generateSoftKeyBarEvents();
        return CEvents.getEvent( event );
    }

    @Test
    public void pressesRaiseTheKeysEvents()
    {
        assertTrue( press( IConstants.KEY_SOFT_LEFT, IEvents.SOFT_LEFT ) );
        // The select key raises the left key's event too.
        assertTrue( press( IConstants.KEY_SELECT, IEvents.SOFT_LEFT ) );
        // The right key is -1, so pressing it raises nothing.
        assertFalse( press( IConstants.KEY_SOFT_RIGHT, IEvents.SOFT_RIGHT ) );

        bar.setVisibleKeys( false );
        // Hidden keys raise no events.
        assertFalse( press( IConstants.KEY_SOFT_LEFT, IEvents.SOFT_LEFT ) );
    }

    @Test
    public void loadRestoresTheSavedKeys()
    {
        bar.saveSoftKeys();
        // Only a right key is set now, so a left press must do nothing.
        bar.setSoftKeys( -1, -1, -1, -1, IGfx.BTN_BACK, IEvents.SOFT_RIGHT );
        assertFalse( press( IConstants.KEY_SOFT_LEFT, IEvents.SOFT_LEFT ) );
        assertTrue( press( IConstants.KEY_SOFT_RIGHT, IEvents.SOFT_RIGHT ) );

        bar.loadSoftKeys();
        assertTrue( press( IConstants.KEY_SOFT_LEFT, IEvents.SOFT_LEFT ) );
        assertFalse( press( IConstants.KEY_SOFT_RIGHT, IEvents.SOFT_RIGHT ) );
    }
}
