/*
 * Tests two parts of CSoundEngine: merging MIDI byte arrays, and replaying the playing sound after
 * a volume change. The second test runs on the headless device, a new window manager and a proxy
 * Player that reports STARTED.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

public class CSoundEngineTest
{
    @Test
    public void aMergeMayLeaveTheFirstEntryEmpty()
    {
        // header (96 ticks a quarter), one track: a note on, its note off, end of track
        byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 12,
                0, ( byte ) 0x90, 60, 64, 96, ( byte ) 0x80, 60, 0, 0, ( byte ) 0xFF, 0x2F, 0 };
        // The first input is null, yet the output keeps the second input's 14-byte header and ends
        // with an end-of-track event: delta 0, then FF 2F 00.
        byte[] merged = CSoundEngine.MergeMidi( new byte[][] { null, midi }, new int[] { 1, 0 } );
        assertArrayEquals( Arrays.copyOf( midi, 14 ), Arrays.copyOf( merged, 14 ) );
        assertArrayEquals( new byte[] { 0, ( byte ) 0xFF, 0x2F, 0 }, Arrays.copyOfRange( merged, merged.length - 4, merged.length ) );
    }

    @Test
    public void aNewVolumeReplaysThePlayingSound() throws Throwable
    {
        CWindowManagerPaintTest.initDevice();
        CMIDlet.winManager = new CWindowManager( false );
        CSoundEngine.soundMode = CSoundEngine.MODE_MULTI_LEVEL;
        CSoundEngine.player = ( Player ) Proxy.newProxyInstance( Player.class.getClassLoader(), new Class[] { Player.class },
            ( p, m, a ) -> m.getName().equals( "getState" ) ? Player.STARTED : null );
        byte[] sound = { 1, 2, 3 };
        CSoundEngine.lastIndex = -1;
        CSoundEngine.Play( sound, 3, ( byte ) 1, CSoundEngine.PLAY, 1 );
        // the host has started it
        GameDriver.field( CSoundEngine.class, "toPlaySound" ).set( null, null );

        CSoundEngine.SetVolume( 60 );
        // SetVolume is expected to queue the same array again for the host, because the player
        // reports that it has started.
        assertSame( sound, GameDriver.field( CSoundEngine.class, "toPlaySound" ).get( null ) );
        // Resets the engine's statics for the tests that follow.
        CSoundEngine.nullStaticFields();
    }
}
