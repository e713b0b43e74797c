/*
 * Tests painting through CWindowManager on a MicroEmulator J2SE device. The device is built
 * headless with a minimal EmulatorContext and registered with DeviceFactory. initDevice is public
 * and static so other tests, such as CSoundEngineTest, can call it. colorAt reads one pixel
 * without its alpha. The checks cover overlapping CColorRects painted in depth order, also after
 * their depths change, and fill type 4 blending over existing pixels only inside the clip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class CWindowManagerPaintTest
{
    // a headless MicroEmulator device, so Images and the canvas can be made outside a MIDlet
    @BeforeClass
    public static void initDevice()
    {
        // Set before any AWT class is used, so no window system is needed.
        System.setProperty( "java.awt.headless", "true" );
        EmulatorContext context = new EmulatorContext()
        {
            DisplayComponent component = new NoUiDisplayComponent();
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay( this );
            FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream( String name ) { return getClass().getResourceAsStream( name ); }
            public boolean platformRequest( String url ) { return false; }
        };
        J2SEDevice device = new J2SEDevice();
        device.init( context, "org/microemu/device/default/device.xml" );
        DeviceFactory.setDevice( device );
    }

    private static int colorAt( Image img, int x, int y )
    {
        int[] px = new int[ 1 ];
        img.getRGB( px, 0, 1, x, y, 1, 1 );
        // getRGB returns ARGB, and masking off alpha lets it be compared with 0xRRGGBB.
        return px[ 0 ] & 0xFFFFFF;
    }

    @Test
    public void lowerDepthEndsOnTop()
    {
        CWindowManager wm = new CWindowManager( false );
        CAnimation.initAnimationEngine();
        CAnimation.aniNumber = 1;
        // One animation in the depth queue, slot 0, which addToAni fills below.
        CAnimation.aniZQueue[ 0 ] = 0;

        CColorRect red = new CColorRect( 0, 0, 10, 10, 0xFF0000 );
        CColorRect blue = new CColorRect( 5, 5, 10, 10, 0x0000FF );
        red.zDepth = 0;
        blue.zDepth = 1;
        CWindowManager.addToAni( 0, red );
        CWindowManager.addToAni( 0, blue );

        Image img = Image.createImage( 20, 20 );
        wm.gamePaint( img.getGraphics() );
        // Pixel (7,7) lies in both rectangles, and red with depth 0 shows there, so the lower
        // depth is painted last.
        assertEquals( 0xFF0000, colorAt( img, 7, 7 ) );
        // Pixel (12,12) lies only in blue.
        assertEquals( 0x0000FF, colorAt( img, 12, 12 ) );

        // swapped depths: only blue asks to be repainted; red is repainted through the dirty area
        red.zDepth = 1;
        blue.zDepth = 0;
        blue.notifyParent( ( byte ) 0 );
        wm.gamePaint( img.getGraphics() );
        // Blue, now at depth 0, is on top where the two overlap.
        assertEquals( 0x0000FF, colorAt( img, 7, 7 ) );
        assertEquals( 0xFF0000, colorAt( img, 2, 2 ) );
    }

    @Test
    public void grayCoverBlendsOverWhatIsBeneath()
    {
        Image img = Image.createImage( 4, 4 );
        Graphics g = img.getGraphics();
        g.setColor( 0xFF0000 );
        g.fillRect( 0, 0, 4, 4 );
        CColorRect gray = new CColorRect( 0, 0, 4, 4, 0 );
        gray.setFillType( ( byte ) 4 );
        // The clip covers columns 0 and 1 only, so column 3 stays pure red.
        gray.paintControl( g, new CRect( 0, 0, 2, 4 ) );

        // half red, half gray
        int c = colorAt( img, 1, 1 );
        // Red lies strictly between 0x80 and 0xFF and blue strictly between 0 and 0x80, which is a
        // mix: neither the red beneath nor the cover alone.
        assertTrue( ( c >> 16 ) > 0x80 && ( c >> 16 ) < 0xFF && ( c & 0xFF ) > 0 && ( c & 0xFF ) < 0x80 );
        assertEquals( 0xFF0000, colorAt( img, 3, 1 ) );
    }
}
