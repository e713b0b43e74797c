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
        bar.setSoftKeys( 4, 17, -1, 17, -1, -1 );
    }

    private boolean press( int key, int event )
    {
        CEvents.clearEvents();
        CEvents.setEvent( 0, key );
        bar.generateSoftKeyBarEvents();
        return CEvents.getEvent( event );
    }

    @Test
    public void pressesRaiseTheKeysEvents()
    {
        assertTrue( press( -6, 17 ) );
        assertTrue( press( -5, 17 ) );
        assertFalse( press( -7, 18 ) );

        bar.setVisibleKeys( false );
        assertFalse( press( -6, 17 ) );
    }

    @Test
    public void loadRestoresTheSavedKeys()
    {
        bar.saveSoftKeys();
        bar.setSoftKeys( -1, -1, -1, -1, 6, 18 );
        assertFalse( press( -6, 17 ) );
        assertTrue( press( -7, 18 ) );

        bar.loadSoftKeys();
        assertTrue( press( -6, 17 ) );
        assertFalse( press( -7, 18 ) );
    }
}
