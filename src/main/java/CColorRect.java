import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rectangle filled with a colour, or, with fill type 4, the translucent gray cover laid over a
 * frozen screen.
 */
public class CColorRect extends CControl
{
    public static final byte FILL_GRAY = 4;
    /**
     * The top byte 0x80 is the alpha, so the gray is about half opaque.
     */
    private static final int GRAY = 0x80808080;

    private int color;
    private byte fillType;
    // one row of GRAY, reused between paints
    private Image grayRow;

    public CColorRect( int left, int top, int width, int height, int color )
    {
        super( IConstants.CONTROL_COLOR_RECT, left, top, width, height );
        this.color = color;
    }

    public void setColor( int color )
    {
        if ( this.color == color )
            return;
        this.color = color;
        // Only a real change marks the area dirty.
        notifyParent( ( byte ) 0 );
    }

    // returns false when nothing changed
    public boolean changeProps( int left, int top, int width, int height, int color )
    {
        if ( left == bounds.left && top == bounds.top && width == bounds.width && height == bounds.height
                && color == this.color )
            return false;
        // Unlike setColor, no repaint is requested here, so the caller must mark the area.
        bounds.copy( left, top, width, height );
        this.color = color;
        return true;
    }

    public void setFillType( byte fillType )
    {
        this.fillType = fillType;
        notifyParent( ( byte ) 0 );
    }

    protected void paint( Graphics g )
    {
        if ( fillType != FILL_GRAY )
        {
            // magenta is the transparency key, as in the images: such a rect is not drawn
            if ( color == IColor.TRANSPARENT )
                return;
            g.setColor( color );
            g.fillRect( bounds.left, bounds.top, bounds.width, bounds.height );
            return;
        }
        // one translucent row image drawn once per row in the clip; drawRGB's processAlpha is
        // ignored by MicroEmulator, while drawing an image with alpha blends everywhere
        if ( bounds.width <= 0 )
            return;
        // The row is rebuilt only when the width changes. The colour plays no part, since GRAY is
        // fixed.
        if ( grayRow == null || grayRow.getWidth() != bounds.width )
        {
            int[] row = new int[ bounds.width ];
            for ( int i = 0; i < row.length; i++ )
                row[ i ] = GRAY;
            grayRow = Image.createRGBImage( row, row.length, 1, true );
        }
        // Only rows inside both the bounds and the clip are drawn. When they do not overlap, y1 <=
        // y0 and the loop draws nothing.
        int y0 = Math.max( bounds.top, g.getClipY() );
        int y1 = Math.min( bounds.top + bounds.height, g.getClipY() + g.getClipHeight() );
        for ( int y = y0; y < y1; y++ )
            g.drawImage( grayRow, bounds.left, y, Graphics.TOP | Graphics.LEFT );
    }
}
