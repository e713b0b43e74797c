import javax.microedition.lcdui.Graphics;

/**
 * The bar over the bottom of the screen with the left, middle and right soft key images. A press
 * of a soft key that has an event raises it: KEY_SOFT_LEFT the left event, KEY_SELECT the middle
 * one and KEY_SOFT_RIGHT the right one.
 */
public class CSoftKeyBar extends CControl
{
    // leftImage, leftEvent, middleImage, middleEvent, rightImage, rightEvent; -1 for none
    private int[] keys = { -1, -1, -1, -1, -1, -1 };
    // saved key sets, one per nested freeze
    private int[][] saved = new int[ IConstants.MAX_SAVE_NUMBER ][];
    private int savedCount;
    // keys are hidden (and raise nothing) while input is blocked
    private boolean keysVisible = true;
    private int color;

    /**
     * The font is not used: the keys are images. The bar is filled with color (-1 is white).
     */
    public CSoftKeyBar( int left, int top, int width, int height, byte font, int color )
    {
        super( IConstants.CONTROL_SOFTKEYBAR, left, top, width, height );
        // Masking to the low 24 bits is what turns -1 into 0xFFFFFF.
        this.color = color & 0xFFFFFF;
    }

    public void setSoftKeys( int leftImage, int leftEvent, int middleImage, int middleEvent, int rightImage, int rightEvent )
    {
        // A new array is built on each call, and keys is replaced, never written into. Because of
        // this, the arrays held by saveSoftKeys keep their values.
        int[] k = { leftImage, leftEvent, middleImage, middleEvent, rightImage, rightEvent };
        for ( int i = 0; i < k.length; i++ )
            if ( k[ i ] != keys[ i ] )
            {
                keys = k;
                // The parent is told only when some entry differs, so setting the same keys again
                // causes no repaint.
                notifyParent( ( byte ) 0 );
                return;
            }
    }

    public void generateSoftKeyBarEvents()
    {
        if ( !keysVisible )
            return;
        // The three keys are tested separately, so one pass with several presses can raise several
        // events.
        if ( keys[ 1 ] >= 0 && CEvents.getEvent( IEvents.KEY_PRESSED, IConstants.KEY_SOFT_LEFT ) )
            CEvents.setEvent( keys[ 1 ] );
        if ( keys[ 3 ] >= 0 && CEvents.getEvent( IEvents.KEY_PRESSED, IConstants.KEY_SELECT ) )
            CEvents.setEvent( keys[ 3 ] );
        if ( keys[ 5 ] >= 0 && CEvents.getEvent( IEvents.KEY_PRESSED, IConstants.KEY_SOFT_RIGHT ) )
            CEvents.setEvent( keys[ 5 ] );
    }

    public void setVisibleKeys( boolean visible )
    {
        if ( keysVisible == visible )
            return;
        keysVisible = visible;
        notifyParent( ( byte ) 0 );
    }

    // keeps up to MAX_SAVE_NUMBER key sets; a save beyond that is dropped
    public void saveSoftKeys()
    {
        if ( savedCount < saved.length )
            saved[ savedCount++ ] = keys;
    }

    public void loadSoftKeys()
    {
        if ( savedCount <= 0 )
            return;
        // Saves come back last first, and a load with nothing saved does nothing. After dropped
        // saves, the extra loads find nothing to restore.
        int[] k = saved[ --savedCount ];
        // The slot is cleared so the popped set is not kept alive.
        saved[ savedCount ] = null;
        setSoftKeys( k[ 0 ], k[ 1 ], k[ 2 ], k[ 3 ], k[ 4 ], k[ 5 ] );
    }

    /**
     * needsRepaint stays set while the bar is visible, so gamePaint draws it over anything
     * repainted beneath it.
     */
    public void paintControl( Graphics g, Object clip )
    {
        if ( !isVisible )
        {
            // A hidden bar clears the flag so it stops asking to be drawn.
            needsRepaint = false;
            return;
        }
        super.paintControl( g, clip );
    }

    protected void paint( Graphics g )
    {
        g.setColor( color );
        g.fillRect( bounds.left, bounds.top, bounds.width, bounds.height );
        // The background is filled even when the keys are hidden, so key images drawn earlier are
        // covered.
        if ( !keysVisible )
            return;
        drawKey( g, keys[ 0 ], 0 );
        drawKey( g, keys[ 2 ], 1 );
        drawKey( g, keys[ 4 ], 2 );
    }

    // at the left edge, centred or at the right edge, vertically centred
    private void drawKey( Graphics g, int image, int place )
    {
        if ( image < 0 )
            return;
        int w = CResManager.getImageWidth( image );
        // Place 0, 1 or 2 gives the left edge, the centre or the right edge. For example, with
        // width 240 and w 40, x is left + 0, 100 or 200. The multiplication comes before the
        // division.
        int x = bounds.left + place * ( bounds.width - w ) / 2;
        int y = bounds.top + ( bounds.height - CResManager.getImageHeight( image ) ) / 2;
        CResManager.drawImage( g, image, x, y );
    }
}
