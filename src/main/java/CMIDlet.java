import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it creates the window manager and the controller, shows the canvas
 * and runs the controller on its own thread.
 */
public class CMIDlet extends MIDlet
{
    public static CMIDlet theMidlet;
    public static CWindowManager winManager;
    public static CController control;

    // CController.run loops until this is 2
    public static int midletState = 0;

    public static int REAL_SCREEN_WIDTH = IConstants.SCREEN_WIDTH;
    public static int REAL_SCREEN_HEIGHT = IConstants.SCREEN_HEIGHT;

    public static boolean hasSound = true;

    // the ads of the ADVERTISE state, read from the application properties Ad-Image-n, Ad-Text-n
    // and Ad-URL-n (n from 1)
    public static boolean hasIGA = false;
    public static Vector images = new Vector();
    public static Vector texts = new Vector();
    public static Vector urls = new Vector();

    // the link that the demo popup's Buy opens
    public static String demoBuyURL;

    // the trial lock: only the easy difficulty can be played
    public static boolean isDemo = true;

    private boolean destroyed = false;

    public CMIDlet()
    {
        theMidlet = this;
    }

    protected void startApp()
    {
        // startApp runs again on every resume. This check makes the setup happen once, while
        // _showNotify runs each time.
        if ( winManager == null )
        {
            // The list ends at the first missing Ad-Image-n, so a gap ends it. A missing text or
            // URL is stored as null, which keeps the three indexes aligned.
            for ( int i = 1; getAppProperty( "Ad-Image-" + i ) != null; i++ )
            {
                images.addElement( getAppProperty( "Ad-Image-" + i ) );
                texts.addElement( getAppProperty( "Ad-Text-" + i ) );
                urls.addElement( getAppProperty( "Ad-URL-" + i ) );
            }
            hasIGA = images.size() > 0;
            demoBuyURL = getAppProperty( "Demo-Buy-URL" );

            winManager = CWindowManager.getInstance();
            control = CController.getInstance();
            Display.getDisplay( this ).setCurrent( winManager );
            // The controller runs on its own thread, not on the host's call.
            new Thread( control ).start();
        }
        winManager._showNotify();
    }

    protected void pauseApp()
    {
        winManager._hideNotify();
    }

    public void destroyApp( boolean unconditional )
    {
        // Set before the check, so every call tells the controller's loop to stop.
        midletState = 2;
        // the host calls destroyApp again while it handles notifyDestroyed
        if ( destroyed )
            return;
        destroyed = true;
        notifyDestroyed();
    }
}
