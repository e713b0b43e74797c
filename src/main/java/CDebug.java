import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Console lines and a debug text drawn over the screen while it is not empty.
 */
public final class CDebug
{
    private static String debugText = "";

    public static void show( String s )
    {
        System.out.println( s );
    }

    public static void setDebug( String s )
    {
        // s must not be null, because paintDebug calls length on it.
        debugText = s;
        // the screen under the old text is painted again
        CWindowManager.addNotify( new CRect( 0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT ) );
    }

    public static void appendDebug( String s )
    {
        setDebug( debugText + s );
    }

    public static void paintDebug( Graphics g )
    {
        if ( debugText.length() == 0 )
            return;
        // The clip is widened to the whole screen, so the text shows whatever clip the last paint
        // left.
        g.setClip( 0, 0, CMIDlet.REAL_SCREEN_WIDTH, CMIDlet.REAL_SCREEN_HEIGHT );
        g.setFont( Font.getDefaultFont() );
        g.setColor( IColor.RED );
        g.drawString( debugText, 0, 0, Graphics.TOP | Graphics.LEFT );
    }
}
