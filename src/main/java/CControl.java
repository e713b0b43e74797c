import javax.microedition.lcdui.Graphics;

/**
 * Base of every control in a window. Repaints are requested through notifyParent, which adds the
 * bounds to the window manager's dirty rectangle, since gamePaint only paints controls that are
 * marked or that intersect that rectangle.
 */
public abstract class CControl
{
    public CRect bounds;
    // a window paints its depths from count-1 down to 0, so 0 ends on top
    public byte zDepth;
    // window slot and index inside it, set by addToWindow
    public byte ani;
    public byte indexInWindow;
    // one of IConstants.CONTROL_*
    public byte type;

    public boolean isVisible = true;
    public boolean needsRepaint;
    public boolean disposable;

    // a visored control is drawn only inside visor
    public boolean isVisored;
    public CRect visor;

    CControl( byte type, int left, int top, int width, int height )
    {
        this.type = type;
        bounds = new CRect( left, top, width, height );
    }

    public void addToWindow( int index, int ani )
    {
        indexInWindow = ( byte ) index;
        this.ani = ( byte ) ani;
        // The control's area in its new place is marked dirty.
        notifyParent( ( byte ) 0 );
    }

    public void dispose()
    {
    }

    /**
     * Marks the control's area dirty; the parameter is not used.
     */
    public void notifyParent( byte n )
    {
        CWindowManager.addNotify( bounds );
        needsRepaint = true;
    }

    // the old and the new area are repainted
    public void move( int dx, int dy )
    {
        // A zero move requests no repaint.
        if ( dx == 0 && dy == 0 )
            return;
        notifyParent( ( byte ) 0 );
        bounds.move( dx, dy );
        notifyParent( ( byte ) 0 );
    }

    public void moveTo( int x, int y )
    {
        move( x - bounds.left, y - bounds.top );
    }

    public void resize( int w, int h )
    {
        // Unlike move, there is no early return, so an unchanged size still marks the area dirty.
        notifyParent( ( byte ) 0 );
        bounds.width = w;
        bounds.height = h;
        notifyParent( ( byte ) 0 );
    }

    public void centerHorizontally( CRect r, boolean repaint )
    {
        // Integer division rounds toward zero: a control one pixel wider than r sits at r.left,
        // and a wider one starts left of r.
        int x = r.left + ( r.width - bounds.width ) / 2;
        // Without repaint, only the field is set and nothing is marked dirty.
        if ( repaint )
            moveTo( x, bounds.top );
        else
            bounds.left = x;
    }

    public void centerVertically( CRect r, boolean repaint )
    {
        int y = r.top + ( r.height - bounds.height ) / 2;
        if ( repaint )
            moveTo( bounds.left, y );
        else
            bounds.top = y;
    }

    public void setVisible( boolean visible )
    {
        // The area is marked even when the value is unchanged. Hiding needs the old area
        // repainted.
        isVisible = visible;
        notifyParent( ( byte ) 0 );
    }

    /**
     * Draws the control, limited to clip when it is a CRect and to the visor when visored; the
     * Graphics clip is restored afterwards.
     */
    public void paintControl( Graphics g, Object clip )
    {
        if ( !isVisible )
            return;

        // The clip is saved because clipRect only narrows it. Without the restore, later controls
        // would be cut to this one's area.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        if ( clip instanceof CRect )
        {
            CRect c = ( CRect ) clip;
            g.clipRect( c.left, c.top, c.width, c.height );
        }
        // The visor is intersected with any clip set just above.
        if ( isVisored && visor != null )
            g.clipRect( visor.left, visor.top, visor.width, visor.height );

        paint( g );
        g.setClip( cx, cy, cw, ch );
    }

    // draws the control; the clip is already set
    protected abstract void paint( Graphics g );
}
