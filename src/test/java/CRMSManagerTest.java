/*
 * Checks that CRMSManager saves CGame's four progress fields and reads them back, on MicroEmulator
 * record stores held in memory. setProgress writes the static fields and the RMS calls act on
 * them. assertProgress joins the fields into one comma-separated string, so a failure shows all
 * four values at once.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class CRMSManagerTest
{
    private static void setProgress( int easy, int medium, int hard, int diff )
    {
        CGame.P_INFO_EASY = easy;
        CGame.P_INFO_MEDIUM = medium;
        CGame.P_INFO_HARD = hard;
        CGame.P_GAME_DIFF = diff;
    }

    private static void assertProgress( String expected )
    {
        assertEquals( expected, CGame.P_INFO_EASY + "," + CGame.P_INFO_MEDIUM + "," + CGame.P_INFO_HARD + "," + CGame.P_GAME_DIFF );
    }

    @Test
    public void savedProgressReadsBack()
    {
        // RecordStore.openRecordStore asks MIDletBridge's emulator for its manager: an empty one
        final MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
        // The proxy answers getRecordStoreManager with the fresh manager and returns null for
        // every other emulator method. It has to be installed before initRMS opens a store.
        MIDletBridge.setMicroEmulator( ( MicroEmulator ) Proxy.newProxyInstance( getClass().getClassLoader(),
            new Class[] { MicroEmulator.class }, new InvocationHandler()
            {
                public Object invoke( Object proxy, Method m, Object[] args )
                {
                    return m.getName().equals( "getRecordStoreManager" ) ? manager : null;
                }
            } ) );

        // a first start finds no record
        setProgress( 1, 2, 3, 1 );
        // There is no record yet, so initRMS is expected to leave the fields as they were set.
        CRMSManager.initRMS();
        assertProgress( "1,2,3,1" );

        setProgress( 3, 0, 2, 2 );
        CRMSManager.saveRecords();
        // Zeroing the fields before loadRecords makes the check prove that the values came from
        // the store and not from memory.
        setProgress( 0, 0, 0, 0 );
        CRMSManager.loadRecords();
        assertProgress( "3,0,2,2" );

        // a later save replaces the record
        setProgress( 1, 3, 0, 1 );
        CRMSManager.saveRecords();
        setProgress( 0, 0, 0, 0 );
        // Reading back the second values, not the first, shows that a load returns the latest
        // save.
        CRMSManager.loadRecords();
        assertProgress( "1,3,0,1" );
    }
}
