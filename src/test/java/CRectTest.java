/*
 * Tests CRect's union (expand), its overlap checks (intersects and intersect) and containsPoint,
 * with half-open edges: a rectangle covers left to left+width-1. assertRect joins the four fields
 * into one string, so a mismatch shows them all.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CRectTest
{
    private static void assertRect( int l, int t, int w, int h, CRect r )
    {
        assertEquals( l + "," + t + "," + w + "," + h, r.left + "," + r.top + "," + r.width + "," + r.height );
    }

    @Test
    public void expandCoversBothAndIgnoresEmpty()
    {
        CRect r = new CRect( 10, 10, 10, 10 );
        r.expand( new CRect( 30, 0, 5, 5 ) );
        // The union of (10,10,10,10) and (30,0,5,5) has left min(10,30)=10 and top min(10,0)=0.
        // Its right edge is max(20,35)=35, giving width 25, and its bottom is max(20,5)=20, giving
        // height 20.
        assertRect( 10, 0, 25, 20, r );

        r.expand( new CRect( 0, 0, 0, 0 ) );
        assertRect( 10, 0, 25, 20, r );

        CRect empty = new CRect( 0, 0, 0, 0 );
        // An empty rectangle takes the other's bounds outright rather than stretching from its own
        // origin.
        empty.expand( new CRect( 5, 6, 7, 8 ) );
        assertRect( 5, 6, 7, 8, empty );
    }

    @Test
    public void overlapNeedsASharedPixel()
    {
        CRect r = new CRect( 10, 10, 10, 10 );
        // r ends before 20 and the other starts at 19, so they share pixel (19,19).
        assertTrue( r.intersects( new CRect( 19, 19, 5, 5 ) ) );
        assertTrue( r.intersect( new CRect( 0, 0, 11, 11 ) ) );
        assertTrue( r.intersects( 12, 12, 2, 2 ) );
        // touching edges
        assertFalse( r.intersects( new CRect( 20, 10, 5, 5 ) ) );
        // This rectangle ends at y 10, where r begins, so they share no row.
        assertFalse( r.intersects( 10, 0, 10, 10 ) );
        assertFalse( r.intersect( new CRect( 0, 20, 30, 5 ) ) );
        // empty rectangles overlap nothing
        assertFalse( r.intersects( 15, 15, 0, 3 ) );
    }

    @Test
    public void containsPointExcludesRightAndBottom()
    {
        CRect r = new CRect( 10, 20, 5, 5 );
        assertTrue( r.containsPoint( 10, 20 ) );
        assertTrue( r.containsPoint( 14, 24 ) );
        // x 15 equals left + width, which is already outside.
        assertFalse( r.containsPoint( 15, 22 ) );
        assertFalse( r.containsPoint( 12, 25 ) );
        assertFalse( r.containsPoint( 9, 22 ) );
    }
}
