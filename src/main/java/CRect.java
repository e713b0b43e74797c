/**
 * A screen rectangle; right and bottom (left + width, top + height) are exclusive, so two
 * rectangles that only touch do not overlap.
 */
public class CRect
{
    public int left;
    public int top;
    public int width;
    public int height;

    /**
     * Sizes are not checked. A width or height of zero or less counts as empty in expand and
     * intersects.
     */
    public CRect( int left, int top, int width, int height )
    {
        copy( left, top, width, height );
    }

    public CRect clone()
    {
        return new CRect( left, top, width, height );
    }

    public void copy( CRect r )
    {
        copy( r.left, r.top, r.width, r.height );
    }

    public void copy( int left, int top, int width, int height )
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Grows to the smallest rectangle covering both; an empty r changes nothing and an empty
     * rectangle becomes r.
     */
    public void expand( CRect r )
    {
        if ( r.width <= 0 || r.height <= 0 )
            return;
        if ( width <= 0 || height <= 0 )
        {
            copy( r );
            return;
        }
        // Right and bottom are taken before left and top are overwritten. For example, (0,0,10,10)
        // expanded by (5,5,10,10) gives right 15 and bottom 15, so the result is (0,0,15,15).
        int right = Math.max( left + width, r.left + r.width );
        int bottom = Math.max( top + height, r.top + r.height );
        left = Math.min( left, r.left );
        top = Math.min( top, r.top );
        width = right - left;
        height = bottom - top;
    }

    public boolean intersects( CRect r )
    {
        return intersects( r.left, r.top, r.width, r.height );
    }

    // true when the areas share at least one pixel
    public boolean intersects( int l, int t, int w, int h )
    {
        // Touching edges do not overlap: with left 0 and width 10 against l 10, the test 10 < 10
        // is false.
        return width > 0 && height > 0 && w > 0 && h > 0
                && l < left + width && left < l + w
                && t < top + height && top < t + h;
    }

    public boolean intersect( CRect r )
    {
        // This only tests for overlap; it neither computes nor stores the intersection.
        return intersects( r );
    }

    public boolean containsPoint( int x, int y )
    {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    public void move( int dx, int dy )
    {
        left += dx;
        top += dy;
    }
}
