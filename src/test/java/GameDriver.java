import static org.junit.Assert.assertEquals;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the built MIDlet in MicroEmulator (headless, the stubs/ device, RMS in memory) and drives
 * it as the host does: key codes and pointer positions into its canvas, pause and resume, a new
 * screen size. The game's classes are reached through the MIDlet's class loader, the only one they
 * find their resources from.
 */
public class GameDriver implements Codes
{
    // CWindowManager drops key presses closer than 300 ms
    static final int KEY_GAP_MS = 350;

    // the last URL the MIDlet asked the host to open (Headless reports platformRequest as a message)
    static volatile String requestedUrl;

    /**
     * Registered once for the class, so the listener outlives each start; that is why start()
     * clears requestedUrl.
     */
    static
    {
        Message.addListener( new MessageListener()
        {
            public void showMessage( int level, String title, String text, Throwable t )
            {
                // Everything after "URL: ", to the end of the text, is taken as the URL.
                if ( text != null && text.indexOf( "URL: " ) >= 0 )
                    requestedUrl = text.substring( text.indexOf( "URL: " ) + 5 );
            }
        } );
    }

    final MIDlet midlet;
    final ClassLoader loader;

    private GameDriver( MIDlet midlet )
    {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /**
     * A new start of the MIDlet; RMS is kept only within one emulator, so every start is fresh.
     */
    static GameDriver start() throws Throwable
    {
        // The MIDlet already registered is remembered so it is not taken for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        requestedUrl = null;
        Headless.main( new String[] { "--device", "device/device.xml", "target/circles.jad" } );
        // The MIDlet has up to 10 s to register with the bridge.
        long end = System.currentTimeMillis() + 10000;
        while ( System.currentTimeMillis() < end )
        {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // Only a CMIDlet counts; any other MIDlet the bridge reports is passed over.
            if ( m != null && m != before && m.getClass().getName().equals( "CMIDlet" ) )
                return new GameDriver( m );
            Thread.sleep( 20 );
        }
        throw new AssertionError( "the MIDlet did not start" );
    }

    /** A new start through the language screen and the sound question to the main menu. */
    static GameDriver toMenu( boolean sound ) throws Throwable
    {
        return start().menu( sound );
    }

    GameDriver menu( boolean sound ) throws Throwable
    {
        // The first screen gets 15 s, longer than the later screens are given.
        waitState( LANGUAGE_SEL, 15000 );
        key( SOFT_LEFT );
        waitState( SOUND_AMA, 5000 );
        key( sound ? SOFT_LEFT : SOFT_RIGHT );
        waitState( SPLASH, 5000 );
        // at the key, well before the splash's 3 s
        key( SELECT );
        waitState( MAIN_MENU, 1500 );
        return this;
    }

    /** From the main menu: Play, then Easy, its first level. */
    void playEasy() throws Throwable
    {
        key( SOFT_LEFT );
        waitState( FEATURES_MENU, 5000 );
        key( SOFT_LEFT );
        waitState( GAME, 5000 );
    }

    /** Direction keys in a game, each once the game takes moves again (after a jump is shown). */
    void moves( int... keys ) throws Throwable
    {
        for ( int k : keys )
        {
            key( k );
            settle();
        }
    }

    /** A drag over the board from its middle, then the wait for the jump. */
    void swipe( int dx, int dy ) throws Throwable
    {
        drag( 160, 120, 160 + dx, 120 + dy );
        settle();
    }

    /** Waits until the last jump has ended and the player idles, or the level is lost or won. */
    void settle() throws Throwable
    {
        // This waits up to 3 s and returns silently when time runs out, so a later assertion
        // reports the failure.
        for ( long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep( 10 ) )
            if ( ( Boolean ) call( cls( "CAnimation" ), "isFinished", get( "CController", "lastAnimation" ) ) )
                for ( int ani : new int[] { ANI_IDLE[ 0 ], ANI_IDLE[ 1 ], ANI_IDLE[ 2 ], ANI_IDLE[ 3 ], ANI_LOSE, ANI_WIN } )
                    if ( started( ani ) )
                        return;
    }

    /** Moves, then the popup that follows them (the level completed or lost). */
    void movesToPopup( int text, int... keys ) throws Throwable
    {
        moves( keys );
        waitState( POPUP, 5000 );
        assertEquals( text, popupText() );
    }

    int cell() throws Throwable
    {
        return getInt( "CGame", "currentPositionInLevel" );
    }

    /** The cells of the board shown, in order: the ones not left behind yet. */
    String board() throws Throwable
    {
        String cells = "";
        // The board has 36 sprites, cells 0..35; a cell counts while its sprite is visible.
        for ( int i = 0; i < 36; i++ )
            if ( field( cls( "CControl" ), "isVisible" ).getBoolean( call( cls( "CWindowManager" ), "getSprite", poz( ANI_BOARD ), i ) ) )
                cells += i + " ";
        return cells.trim();
    }

    /** The device storage's saved progress (CRMSManager's record), null when none. */
    static byte[] savedProgress() throws Throwable
    {
        RecordStore rs = RecordStore.openRecordStore( "progress", true );
        // RMS record ids start at 1, so record 1 is the first one added.
        byte[] data = rs.getNumRecords() > 0 ? rs.getRecord( 1 ) : null;
        rs.closeRecordStore();
        return data;
    }

    static void saveProgress( byte[] data ) throws Throwable
    {
        RecordStore rs = RecordStore.openRecordStore( "progress", true );
        // This always adds a record. If one is already there it becomes a second, and
        // savedProgress still reads record 1.
        rs.addRecord( data, 0, data.length );
        rs.closeRecordStore();
    }

    /** The URL the host was last asked to open, waiting for it a while. */
    static String requestedUrl() throws Throwable
    {
        // Waits up to 100 × 20 ms = 2 s and returns null if nothing arrives.
        for ( int i = 0; requestedUrl == null && i < 100; i++ )
            Thread.sleep( 20 );
        return requestedUrl;
    }

    /** Whether the MIDlet has ended: its loop stopped and it told the host it is destroyed. */
    boolean ended() throws Throwable
    {
        // Both must hold: midletState 2, the value stop() writes, and the MIDlet's destroyed flag.
        return getInt( "CMIDlet", "midletState" ) == 2 && field( midlet.getClass(), "destroyed" ).getBoolean( midlet );
    }

    /** Whether an animation shows within ms (the refused moves show theirs for half a second). */
    boolean shows( int ani, long ms ) throws Throwable
    {
        long end = System.currentTimeMillis() + ms;
        while ( !started( ani ) )
        {
            if ( System.currentTimeMillis() > end )
                return false;
            Thread.sleep( 10 );
        }
        return true;
    }

    /**
     * Stops this MIDlet and starts a new one on the same device storage, as a phone keeps its
     * record stores between starts (MicroEmulator's memory RMS lives with one emulator).
     */
    GameDriver restart() throws Throwable
    {
        // Taken before stop and start, because a new start brings an empty store; it is put back
        // after.
        RecordStoreManager store = MIDletBridge.getRecordStoreManager();
        stop();
        GameDriver game = start();
        ( ( Common ) MIDletBridge.getMicroEmulator() ).setRecordStoreManager( store );
        return game;
    }

    Class cls( String name ) throws Throwable
    {
        // Goes through the MIDlet's loader, since a copy of the class from the test's own loader
        // would have its own statics.
        return Class.forName( name, true, loader );
    }

    Object get( String cls, String field ) throws Throwable
    {
        return field( cls( cls ), field ).get( null );
    }

    int getInt( String cls, String field ) throws Throwable
    {
        return ( ( Number ) get( cls, field ) ).intValue();
    }

    void set( String cls, String field, Object value ) throws Throwable
    {
        field( cls( cls ), field ).set( null, value );
    }

    static Field field( Class c, String name ) throws Throwable
    {
        // Walks up the superclasses, because getDeclaredField sees only one class's own fields.
        for ( ; c != null; c = c.getSuperclass() )
            try
            {
                Field f = c.getDeclaredField( name );
                f.setAccessible( true );
                return f;
            }
            catch ( NoSuchFieldException e )
            {
            }
        // Reached only after every superclass has been searched.
        throw new NoSuchFieldException( name );
    }

    /**
     * Calls the method of that name and argument count on target (an object, or a class for a
     * static method). A method handle, as Method.invoke would soon generate an accessor class that
     * the MIDlet's class loader cannot link.
     */
    static Object call( Object target, String name, Object... args ) throws Throwable
    {
        // A Class target means a static call; any other target is the receiver.
        Class c = target instanceof Class ? ( Class ) target : target.getClass();
        for ( ; c != null; c = c.getSuperclass() )
            for ( Method m : c.getDeclaredMethods() )
                if ( m.getName().equals( name ) && m.getParameterTypes().length == args.length )
                {
                    m.setAccessible( true );
                    MethodHandle h = MethodHandles.lookup().unreflect( m );
                    // A static handle takes the arguments as given; an instance handle gets the
                    // target bound first.
                    return ( target instanceof Class ? h : h.bindTo( target ) ).invokeWithArguments( args );
                }
        throw new NoSuchMethodException( name );
    }

    Object controller() throws Throwable
    {
        return get( "CMIDlet", "control" );
    }

    Object canvas() throws Throwable
    {
        return get( "CMIDlet", "winManager" );
    }

    int state() throws Throwable
    {
        // currentState is read from the controller instance, not from a static.
        return ( ( Number ) field( controller().getClass(), "currentState" ).get( controller() ) ).intValue();
    }

    void waitState( int state, long ms ) throws Throwable
    {
        long end = System.currentTimeMillis() + ms;
        while ( state() != state )
        {
            if ( System.currentTimeMillis() > end )
                throw new AssertionError( "state " + state() + ", expected " + state );
            Thread.sleep( 20 );
        }
    }

    /** The window (animation slot) of a running animation, negative when it does not run. */
    int poz( int ani ) throws Throwable
    {
        // The argument is cast to byte because getPoz takes a byte, and the handle will not narrow
        // a boxed Integer to byte.
        return ( ( Number ) call( cls( "CAnimation" ), "getPoz", ( byte ) ani ) ).intValue();
    }

    boolean started( int ani ) throws Throwable
    {
        // poz is checked first, so isStarted is asked only of an animation that has a window.
        return poz( ani ) >= 0 && ( Boolean ) call( cls( "CAnimation" ), "isStarted", ( byte ) ani );
    }

    /** The text id of the nr-th label of a window. */
    int text( int poz, int nr ) throws Throwable
    {
        return field( cls( "CLabel" ), "txtIndex" ).getInt( call( cls( "CWindowManager" ), "getLabel", poz, nr ) );
    }

    /** The text id of the selected item of the menu shown. */
    int menuText() throws Throwable
    {
        return text( getInt( "CMenu", "menuAnimationPoz" ), getInt( "CMenu", "curSelection" ) );
    }

    int popupText() throws Throwable
    {
        return text( poz( ANI_POPUP ), 0 );
    }

    /** The text of a label given as bytes rather than a text id (the ads). */
    String label( int poz, int nr ) throws Throwable
    {
        return new String( ( byte[] ) field( cls( "CLabel" ), "text" ).get( call( cls( "CWindowManager" ), "getLabel", poz, nr ) ) );
    }

    /** The centre of the nr-th sprite of a window. */
    int[] centre( int poz, int nr ) throws Throwable
    {
        Object bounds = field( cls( "CControl" ), "bounds" ).get( call( cls( "CWindowManager" ), "getSprite", poz, nr ) );
        Class r = bounds.getClass();
        // The centre is computed in integers: a width of 10 from left 5 gives x 10.
        return new int[] { field( r, "left" ).getInt( bounds ) + field( r, "width" ).getInt( bounds ) / 2,
                field( r, "top" ).getInt( bounds ) + field( r, "height" ).getInt( bounds ) / 2 };
    }

    /** A press and release of a BlackBerry key code, then the time the game needs between keys. */
    void key( int code ) throws Throwable
    {
        call( canvas(), "keyPressed", code );
        call( canvas(), "keyReleased", code );
        // Waiting 350 ms after the release keeps the next press outside the 300 ms window.
        Thread.sleep( KEY_GAP_MS );
    }

    void tap( int x, int y ) throws Throwable
    {
        drag( x, y, x, y );
    }

    void tap( int[] at ) throws Throwable
    {
        tap( at[ 0 ], at[ 1 ] );
    }

    /** A press at (x, y), a move to (toX, toY) and the release there. */
    void drag( int x, int y, int toX, int toY ) throws Throwable
    {
        call( canvas(), "pointerPressed", x, y );
        // A tap sends no drag event, only a press and a release at one point.
        if ( x != toX || y != toY )
            call( canvas(), "pointerDragged", toX, toY );
        call( canvas(), "pointerReleased", toX, toY );
        Thread.sleep( KEY_GAP_MS );
    }

    /** The host pausing the MIDlet (a call, another application) and starting it again. */
    void pauseAndResume() throws Throwable
    {
        MIDletBridge.getMIDletAccess( midlet ).pauseApp();
        Thread.sleep( 200 );
        MIDletBridge.getMIDletAccess( midlet ).startApp();
        Thread.sleep( KEY_GAP_MS );
    }

    /** The device's screen taking a new size, as when it is turned. */
    void screen( int width, int height ) throws Throwable
    {
        J2SEDeviceDisplay display = ( J2SEDeviceDisplay ) DeviceFactory.getDevice().getDeviceDisplay();
        // The size is set before sizeChanged is sent, so the canvas sees the new size.
        display.setDisplayRectangle( new Rectangle( 0, 0, width, height ) );
        display.setDisplayPaintable( new Rectangle( 0, 0, width, height ) );
        MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess().sizeChanged();
        Thread.sleep( KEY_GAP_MS );
    }

    void stop() throws Throwable
    {
        set( "CMIDlet", "midletState", 2 );
        // Setting midletState to 2 ends the MIDlet's loop; the 100 ms give it time to stop.
        Thread.sleep( 100 );
    }
}

/** The BlackBerry key codes, the states of IState and the animations of IHardcoded used. */
interface Codes
{
    int UP = IKeyCodes.KEY_UP, DOWN = IKeyCodes.KEY_DOWN, LEFT = IKeyCodes.KEY_LEFT, RIGHT = IKeyCodes.KEY_RIGHT,
            SELECT = IKeyCodes.KEY_SELECT, SOFT_LEFT = IKeyCodes.KEY_SOFT_LEFT, SOFT_RIGHT = IKeyCodes.KEY_SOFT_RIGHT;

    int LOAD_AMA = IState.LOAD_AMA, SOUND_AMA = IState.SOUND_AMA, SPLASH = IState.SPLASH, MAIN_MENU = IState.MAIN_MENU,
            QUICK_MENU = IState.QUICK_MENU, ADVERTISE = IState.ADVERTISE, HELP = IState.HELP, CREDITS = IState.CREDITS,
            FLIP_SCREEN = IState.FLIP_SCREEN, PAUSE_APP = IState.PAUSE_APP, POPUP = IState.POPUP,
            FEATURES_MENU = IState.FEATURES_MENU, GAME = IState.GAME, LANGUAGE_SEL = IState.LANGUAGE_SEL;

    // ANI_POPUP shows the switch-screen message too
    int ANI_LOADING = IHardcoded.LOADING_AMA, ANI_SOUND_AMA = IHardcoded.SOUND_AMA, ANI_LANGUAGE = IHardcoded.LANGUAGE_SEL,
            ANI_TEXT_SCREEN = IHardcoded.TEXT_SCREEN, ANI_PAUSE = IHardcoded.PAUSE_APP, ANI_HELP = IHardcoded.HELP,
            ANI_POPUP = IHardcoded.EXIT_POPUP, ANI_IGA = IHardcoded.IGA, ANI_BOARD = IHardcoded.FULL_TABLE,
            ANI_LOSE = IHardcoded.LOSE_LEVEL, ANI_WRONG_RIGHT = IHardcoded.WRONG_RIGHT, ANI_WIN = IHardcoded.WIN_LEVEL,
            ANI_FINISH_DIFF = IHardcoded.FINISH_DIFF;

    // the player idling after a jump: facing down, left, up, right
    int[] ANI_IDLE = { IHardcoded.IDLE, IHardcoded.IDLE_LEFT, IHardcoded.IDLE_UP, IHardcoded.IDLE_RIGHT };
}
