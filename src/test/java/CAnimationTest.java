/*
 * Drives CAnimation and the animation lists in CWindowManager with the three control-less
 * animations in ANIMATIONS. It checks a jump inside a running animation, how the frozen depth
 * follows its animation as others are removed, and a star index surviving a removal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CAnimationTest
{
    // animations 0 to 2: frames of no controls, each a time in ms (low byte, high byte, controls)
    private static final short[][][] ANIMATIONS = {
        { { 100, 0, 0 }, { 50, 0, 0 }, { 200, 0, 0 } },
        { { 0, 0, 0 } },
        { { 0, 0, 0 } } };

    @BeforeClass
    public static void initDevice()
    {
        // Shares the device setup of the window-manager paint tests.
        CWindowManagerPaintTest.initDevice();
    }

    @Before
    public void setUp()
    {
        // Each test gets a new window manager, a re-initialised animation engine, ANIMATIONS as
        // the animation data and no pending events.
        new CWindowManager( false );
        CAnimation.initAnimationEngine();
        CAnimation.unfreezeAnimationZ();
        CResManager.hardcode = ANIMATIONS;
        CEvents.clearEvents();
    }

    @Test
    public void jumpingARunningAnimationSendsNoResume()
    {
        CAnimation.startAnimation( ( byte ) 0 );
        // Frame 2 is the third frame of animation 0, the 200 ms one.
        CAnimation.jumpTo( ( byte ) 0, 2 );
        assertEquals( 2, CAnimation.getCurrentFrame( ( byte ) 0 ) );
        assertFalse( CEvents.getEvent( IEvents.ANIMATION_RESUMED ) );
    }

    @Test
    public void theFrozenDepthStaysOnItsAnimationUntilAllAreRemoved()
    {
        // -10: no loop frame
        CAnimation.startAnimation( ( byte ) 0, 0, -10, 0 );
        CAnimation.startAnimation( ( byte ) 1, 0, -10, 1 );
        CAnimation.startAnimation( ( byte ) 2, 0, -10, 0 );
        // depths from the bottom: 2, 0, 1
        CAnimation.freezeAnimationsOnTopZ( ( byte ) 0 );
        assertEquals( 1, CAnimation.aniFrozenZDepth );

        // removed above the frozen depth
        CAnimation.removeAnimation( ( byte ) 1 );
        // Animation 1 sat at depth 2, above animation 0, so animation 0 and the frozen depth both
        // keep depth 1.
        assertEquals( 1, CAnimation.getAniZ( ( byte ) 0 ) );
        assertEquals( 1, CAnimation.aniFrozenZDepth );
        // removed below it
        CAnimation.removeAnimation( ( byte ) 2 );
        // Animation 2 sat at depth 0, below animation 0, so animation 0 drops to depth 0 and the
        // frozen depth follows it.
        assertEquals( 0, CAnimation.aniFrozenZDepth );

        CAnimation.removeAllAnimations();
        CAnimation.startAnimation( ( byte ) 1 );
        CAnimation.startAnimation( ( byte ) 2 );
        // Started with the defaults, the later animation, 2, takes depth 0 and animation 1 ends at
        // depth 1.
        assertEquals( 1, CAnimation.getAniZ( ( byte ) 1 ) );
        assertEquals( 0, CAnimation.getAniZ( ( byte ) 2 ) );
    }

    @Test
    public void starsFollowTheControlsOfARemovedOne()
    {
        int poz = CAnimation.startAnimation( ( byte ) 1 );
        CColorRect[] rects = new CColorRect[ 3 ];
        for ( int i = 0; i < 3; i++ )
            CWindowManager.addToAni( poz, rects[ i ] = new CColorRect( 0, 0, 1, 1, 0 ) );
        int star = CWindowManager.makeStar( rects[ 2 ] );
        // rects[0] comes before rects[2] in the list, yet the star index taken earlier must still
        // give rects[2].
        CWindowManager.removeFromAni( rects[ 0 ] );
        assertSame( rects[ 2 ], CWindowManager.getStar( ( byte ) 1, star ) );
    }
}
