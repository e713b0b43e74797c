import javax.microedition.lcdui.Graphics;

/**
 * Text in a rectangle, drawn by CFontManager in the label's font and alignment (0 left, 1 centre,
 * 2 right), wrapped at spaces and centred vertically.
 */
public class CLabel extends CControl
{
    // the text id shown, -1 for none or for text given as bytes
    public int txtIndex = -1;

    private byte[] text;
    private byte font;
    private byte alignment;

    public CLabel( int left, int top, int width, int height, int textId, byte font, byte alignment )
    {
        super( IConstants.CONTROL_LABEL, left, top, width, height );
        this.font = font;
        this.alignment = alignment;
        // With no id, text stays null and nothing is drawn until changeText.
        if ( textId >= 0 )
        {
            txtIndex = textId;
            text = CResManager.getTextBytes( textId );
        }
    }

    public void changeText( int textId )
    {
        // The same id fetches again only when no bytes are held.
        if ( textId == txtIndex && text != null )
            return;
        txtIndex = textId;
        text = CResManager.getTextBytes( textId );
        notifyParent( ( byte ) 0 );
    }

    public void changeText( byte[] text )
    {
        // Set to -1 so that a later changeText with any id of 0 or more fetches again.
        txtIndex = -1;
        this.text = text;
        notifyParent( ( byte ) 0 );
    }

    /**
     * Returns false when nothing changed; textId -1 keeps the current text.
     */
    public boolean changeProps( int left, int top, int width, int height, int textId, byte font, byte alignment )
    {
        boolean newText = textId >= 0 && textId != txtIndex;
        if ( !newText && left == bounds.left && top == bounds.top && width == bounds.width
                && height == bounds.height && font == this.font && alignment == this.alignment )
            return false;
        // No repaint is requested here, so the caller must mark the area.
        bounds.copy( left, top, width, height );
        this.font = font;
        this.alignment = alignment;
        if ( newText )
        {
            txtIndex = textId;
            text = CResManager.getTextBytes( textId );
        }
        return true;
    }

    protected void paint( Graphics g )
    {
        CFontManager.drawText( g, text, font, alignment, bounds );
    }
}
