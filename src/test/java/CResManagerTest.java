/*
 * Checks that CResManager.setStreamOffset reaches the wanted offset even when skip moves fewer
 * bytes than asked. Stream 0 and its recorded offset are seeded by reflection.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CResManagerTest
{
    @Test
    public void aStreamThatSkipsLessStillReachesTheOffset() throws Throwable
    {
        // skips at most 2 bytes a call, as InputStream.skip may
        CResManager.streams[ 0 ] = new ByteArrayInputStream( new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 } )
        {
            public long skip( long n )
            {
                // Asked for 5, this skips 2, then 2, then 1, so the caller has to loop on the
                // returned counts.
                return super.skip( Math.min( n, 2 ) );
            }
        };
        ( ( int[] ) GameDriver.field( CResManager.class, "currentOffset" ).get( null ) )[ 0 ] = 0;
        CResManager.setStreamOffset( 0, 5 );
        assertEquals( 5, CResManager.streams[ 0 ].read() );
        // Clears the shared static slot so later tests do not see this stream.
        CResManager.streams[ 0 ] = null;
    }
}
