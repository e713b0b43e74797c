import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an interface image id (image | (sprite + 1) << 16 | palette << 24), sized to the sprite
 * or the whole image.
 */
public class CSprite extends CControl
{
    // the image id without sprite and palette bits
    public int imgIndex;
    // drawn in place of the resource image when set (the ad screen's pictures)
    public Image img;

    private int image;
    // -1 opaque; otherwise the alpha of the faded copy
    private byte opacity = -1;
    // faded copy taken from CResManager, released on change or dispose
    private Image alphaImg;

    public CSprite( int left, int top, int image )
    {
        this( left, top, image, ( byte ) -1 );
    }

    public CSprite( int left, int top, int image, byte opacity )
    {
        // Width and height stay 0 until setImage reads them from the image.
        super( IConstants.CONTROL_SPRITE, left, top, 0, 0 );
        this.opacity = opacity;
        setImage( image );
        disposable = true;
    }

    public int getImageInterfaceID()
    {
        return image;
    }

    /**
     * Changes the image and resizes to it; with repaintOld the old area is repainted too, not only
     * the new one.
     */
    public void changeSprite( int image, boolean repaintOld )
    {
        if ( repaintOld )
            CWindowManager.addNotify( bounds );
        setImage( image );
        notifyParent( ( byte ) 0 );
    }

    // returns false when nothing changed
    public boolean changeProps( int left, int top, int image, byte opacity )
    {
        if ( left == bounds.left && top == bounds.top && image == this.image && opacity == this.opacity )
            return false;
        bounds.left = left;
        bounds.top = top;
        if ( opacity != this.opacity )
        {
            // The copy is released under the old opacity, because releaseTrnsImage is keyed by
            // slot and opacity.
            releaseAlpha();
            this.opacity = opacity;
        }
        setImage( image );
        return true;
    }

    public void dispose()
    {
        releaseAlpha();
        img = null;
    }

    private void setImage( int image )
    {
        // This release must happen before this.image changes, since fadeSlot reads image to find
        // the slot the copy came from.
        if ( image != this.image )
            releaseAlpha();
        this.image = image;
        imgIndex = CResManager.getSpriteImageId( image );
        bounds.width = CResManager.getImageWidth( image );
        bounds.height = CResManager.getImageHeight( image );
    }

    // the image slot CResManager keeps the faded copies in
    private int fadeSlot()
    {
        int pal = CResManager.getPaletteId( image );
        // A paletted image keeps its faded copies in the slot of its palette variant, not in the
        // base image's slot.
        return ( pal > 0 ) ? CResManager.imagePalIds[ imgIndex ][ pal ] : imgIndex;
    }

    private void releaseAlpha()
    {
        if ( alphaImg != null )
            CResManager.releaseTrnsImage( fadeSlot(), opacity );
        alphaImg = null;
    }

    protected void paint( Graphics g )
    {
        if ( img != null )
        {
            // A set img is drawn as it is, and opacity does not apply to it.
            g.drawImage( img, bounds.left, bounds.top, Graphics.TOP | Graphics.LEFT );
            return;
        }
        // The faded copy is fetched on the first paint that needs it. When imageNeedsFade is
        // false, the plain image keeps being drawn.
        if ( opacity != -1 && alphaImg == null && CResManager.imageNeedsFade( fadeSlot(), CResManager.getSpriteId( image ) ) )
            alphaImg = CResManager.getImage( fadeSlot(), opacity );

        if ( alphaImg == null )
            CResManager.drawImage( g, image, bounds.left, bounds.top );
        else if ( ( image & CResManager.SPRITE_MASK ) != 0 )
            CPNG.drawSprite( g, alphaImg, CResManager.spriteData[ imgIndex ][ CResManager.getSpriteId( image ) ], bounds.left, bounds.top );
        else
            g.drawImage( alphaImg, bounds.left, bounds.top, Graphics.TOP | Graphics.LEFT );
    }
}
