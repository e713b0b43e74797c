/*
 * Fills CTimers' table and expects the 21st newTimer to return -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CTimersTest
{
    @Test
    public void aFullTableMakesNoTimer()
    {
        CTimers.initTimers();
        CTimers.killAllTimers();
        // Twenty timers fit, and each call returns an index of 0 or more.
        for ( int i = 0; i < 20; i++ )
            assertTrue( CTimers.newTimer( 1000, 12, false ) >= 0 );
        assertEquals( -1, CTimers.newTimer( 1000, 12, false ) );
        // Kills the timers so the static table is empty for other tests.
        CTimers.killAllTimers();
    }
}
