import javax.microedition.rms.RecordStore;

/**
 * Keeps the progress (the level reached in each difficulty and the last difficulty played) in a
 * record store, so that a new start of the MIDlet can resume it.
 */
public final class CRMSManager
{
    /**
     * The single record holds four bytes in this order: easy, medium and hard level, then the last
     * difficulty.
     */
    private static final String STORE_NAME = "progress";

    public static void initRMS()
    {
        loadRecords();
    }

    public static void loadRecords()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );
            if ( rs.getNumRecords() > 0 )
            {
                // Record 1 is the only record kept. If it is shorter than four bytes, the fields
                // before the missing byte are set and the catch below leaves the rest as they
                // were.
                byte[] data = rs.getRecord( 1 );
                CGame.P_INFO_EASY = data[ 0 ];
                CGame.P_INFO_MEDIUM = data[ 1 ];
                CGame.P_INFO_HARD = data[ 2 ];
                CGame.P_GAME_DIFF = data[ 3 ];
            }
            rs.closeRecordStore();
        }
        catch ( Exception ex )
        {
            CDebug.show( "loadRecords: " + ex.toString() );
        }
    }

    public static void saveRecords()
    {
        // Each value is narrowed to a byte, so only values from -128 to 127 survive a save and a
        // load.
        byte[] data = { ( byte ) CGame.P_INFO_EASY, ( byte ) CGame.P_INFO_MEDIUM, ( byte ) CGame.P_INFO_HARD, ( byte ) CGame.P_GAME_DIFF };
        try
        {
            RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );
            // The first addRecord in a new store gets id 1, so every later save overwrites the
            // record that loadRecords reads.
            if ( rs.getNumRecords() > 0 )
                rs.setRecord( 1, data, 0, data.length );
            else
                rs.addRecord( data, 0, data.length );
            rs.closeRecordStore();
        }
        catch ( Exception ex )
        {
            CDebug.show( "saveRecords: " + ex.toString() );
        }
    }
}
