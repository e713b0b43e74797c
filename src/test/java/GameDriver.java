import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built MIDlet in MicroEmulator (headless, the stubs/ device, RMS in memory) and drives
 * it as the host does: key codes and pointer positions into its canvas. The game's classes are
 * reached through the MIDlet's class loader, the only one they find their resources from.
 */
public class GameDriver
{
    // CWindowManager drops key presses closer than 300 ms
    static final int KEY_GAP_MS = 350;

    static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, SELECT = -8, SOFT_LEFT = 268566528, SOFT_RIGHT = 1769472;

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
    static GameDriver start() throws Exception
    {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main( new String[] { "--device", "device/device.xml", "target/circles.jad" } );
        long end = System.currentTimeMillis() + 10000;
        while ( System.currentTimeMillis() < end )
        {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if ( m != null && m != before && m.getClass().getName().equals( "CMIDlet" ) )
                return new GameDriver( m );
            Thread.sleep( 20 );
        }
        throw new AssertionError( "the MIDlet did not start" );
    }

    Class cls( String name ) throws Exception
    {
        return Class.forName( name, true, loader );
    }

    Object get( String cls, String field ) throws Exception
    {
        return field( cls( cls ), field ).get( null );
    }

    int getInt( String cls, String field ) throws Exception
    {
        return ( ( Number ) get( cls, field ) ).intValue();
    }

    void set( String cls, String field, Object value ) throws Exception
    {
        field( cls( cls ), field ).set( null, value );
    }

    static Field field( Class c, String name ) throws Exception
    {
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
        throw new NoSuchFieldException( name );
    }

    static Object call( Object target, String name, Class[] types, Object... args ) throws Exception
    {
        Class c = target instanceof Class ? ( Class ) target : target.getClass();
        for ( ; c != null; c = c.getSuperclass() )
            try
            {
                Method m = c.getDeclaredMethod( name, types );
                m.setAccessible( true );
                return m.invoke( target instanceof Class ? null : target, args );
            }
            catch ( NoSuchMethodException e )
            {
            }
        throw new NoSuchMethodException( name );
    }

    Object controller() throws Exception
    {
        return get( "CMIDlet", "control" );
    }

    Object canvas() throws Exception
    {
        return get( "CMIDlet", "winManager" );
    }

    int state() throws Exception
    {
        return ( ( Number ) field( controller().getClass(), "currentState" ).get( controller() ) ).intValue();
    }

    void waitState( int state, long ms ) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while ( state() != state )
        {
            if ( System.currentTimeMillis() > end )
                throw new AssertionError( "state " + state() + ", expected " + state );
            Thread.sleep( 20 );
        }
    }

    /** A press and release of a BlackBerry key code, then the time the game needs between keys. */
    void key( int code ) throws Exception
    {
        call( canvas(), "keyPressed", new Class[] { int.class }, code );
        call( canvas(), "keyReleased", new Class[] { int.class }, code );
        Thread.sleep( KEY_GAP_MS );
    }

    void tap( int x, int y ) throws Exception
    {
        call( canvas(), "pointerPressed", new Class[] { int.class, int.class }, x, y );
        call( canvas(), "pointerReleased", new Class[] { int.class, int.class }, x, y );
        Thread.sleep( KEY_GAP_MS );
    }

    void stop() throws Exception
    {
        set( "CMIDlet", "midletState", 2 );
        Thread.sleep( 100 );
    }
}
