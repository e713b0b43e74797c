import java.util.Vector;

/**
 * The events of one pass of CController.run: an IEvents code and an int value each. Events past
 * IEvents.MAX_EVENTS_IN_A_LOOP wait in a queue for a later pass. The host's threads add theirs to
 * the external queue, which run moves into the pass; key codes become the game's keys there.
 */
public final class CEvents
{
    private static int[] ids = new int[ IEvents.MAX_EVENTS_IN_A_LOOP ];
    private static int[] values = new int[ IEvents.MAX_EVENTS_IN_A_LOOP ];
    private static int count = 0;

    // int[] { id, value } pairs
    private static Vector queue = new Vector();
    private static Vector external = new Vector();

    // the events kept by each nested freeze, as { ids, values }
    private static int[][][] saved = new int[ IConstants.MAX_SAVE_NUMBER ][][];
    private static int savedCount = 0;

    public static synchronized void setEvent( int id )
    {
        setEvent( id, 0 );
    }

    public static synchronized void setEvent( int id, int value )
    {
        // A full pass sends the event to the queue. It is not lost, but it waits for a later pass.
        if ( count < ids.length )
        {
            ids[ count ] = id;
            values[ count++ ] = value;
        }
        else
            queue.addElement( new int[] { id, value } );
    }

    /**
     * True when this pass holds any event.
     */
    public static synchronized boolean getEvent()
    {
        return count > 0;
    }

    public static synchronized boolean getEvent( int id )
    {
        for ( int i = 0; i < count; i++ )
            if ( ids[ i ] == id )
                return true;
        return false;
    }

    public static synchronized boolean getEvent( int id, int value )
    {
        for ( int i = 0; i < count; i++ )
            if ( ids[ i ] == id && values[ i ] == value )
                return true;
        return false;
    }

    /**
     * Every value of that id in this pass, in the order they came.
     */
    public static synchronized int[] getEventValues( int id )
    {
        int n = 0;
        for ( int i = 0; i < count; i++ )
            if ( ids[ i ] == id )
                n++;
        int[] rez = new int[ n ];
        n = 0;
        for ( int i = 0; i < count; i++ )
            if ( ids[ i ] == id )
                rez[ n++ ] = values[ i ];
        return rez;
    }

    public static synchronized void clearEvent( int id )
    {
        // Compacts in place and keeps the order of the other events.
        int n = 0;
        for ( int i = 0; i < count; i++ )
            if ( ids[ i ] != id )
            {
                ids[ n ] = ids[ i ];
                values[ n++ ] = values[ i ];
            }
        count = n;
    }

    public static synchronized void clearEvents()
    {
        // Queued and external events are kept.
        count = 0;
    }

    public static synchronized boolean hasEventsInQueue()
    {
        return !queue.isEmpty();
    }

    public static synchronized void processEventQueue()
    {
        // Oldest first, until the pass is full. The rest stays queued, because the bound check
        // keeps setEvent from queueing them again.
        while ( count < ids.length && !queue.isEmpty() )
        {
            int[] e = ( int[] ) queue.elementAt( 0 );
            queue.removeElementAt( 0 );
            setEvent( e[ 0 ], e[ 1 ] );
        }
    }

    /**
     * Only external's own lock is taken, so a host thread can add while another thread holds the
     * CEvents lock.
     */
    public static void setExternalEvent( int id )
    {
        setExternalEvent( id, 0 );
    }

    public static void setExternalEvent( int id, int value )
    {
        synchronized ( external )
        {
            external.addElement( new int[] { id, value } );
        }
    }

    public static boolean hasEventsInExternalQueue()
    {
        synchronized ( external )
        {
            return !external.isEmpty();
        }
    }

    /**
     * Key events carry the device's key codes until here, and the game's keys (IConstants) after.
     */
    public static void moveExternalEventsToMainEventQueue()
    {
        synchronized ( external )
        {
            for ( int i = 0; i < external.size(); i++ )
            {
                int[] e = ( int[] ) external.elementAt( i );
                // Ids up to KEY_RELEASED are treated as key events. The mapped value overwrites
                // the queued array in place.
                if ( e[ 0 ] <= IEvents.KEY_RELEASED )
                    e[ 1 ] = CWindowManager.getKeyValue( e[ 1 ] );
                // Once the pass is full, these go on to the queue through setEvent.
                setEvent( e[ 0 ], e[ 1 ] );
            }
            external.removeAllElements();
        }
    }

    /**
     * Keeps this pass's events (or none) until the matching loadSavedEvents; freezes nest.
     */
    public static synchronized void saveEvents( boolean keepCurrent )
    {
        // saved has MAX_SAVE_NUMBER slots. Nesting deeper than that throws
        // ArrayIndexOutOfBoundsException.
        int n = keepCurrent ? count : 0;
        int[][] s = new int[][] { new int[ n ], new int[ n ] };
        System.arraycopy( ids, 0, s[ 0 ], 0, n );
        System.arraycopy( values, 0, s[ 1 ], 0, n );
        saved[ savedCount++ ] = s;
    }

    public static synchronized void loadSavedEvents()
    {
        // A load without a matching save does nothing.
        if ( savedCount <= 0 )
            return;
        int[][] s = saved[ --savedCount ];
        // The slot is cleared so the arrays can be collected.
        saved[ savedCount ] = null;
        // The kept events are added after those already in this pass, and any overflow goes to the
        // queue.
        for ( int i = 0; i < s[ 0 ].length; i++ )
            setEvent( s[ 0 ][ i ], s[ 1 ][ i ] );
    }

    /**
     * No control of this game is attached to an event, so there is nothing to drop.
     */
    public static void clearAttachedControls()
    {
    }
}
