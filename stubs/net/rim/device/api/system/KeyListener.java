package net.rim.device.api.system;

/**
 * Stand-in for the BlackBerry API's key listener, which CWindowManager implements. MicroEmulator
 * delivers keys through Canvas.keyPressed instead, so nothing calls it here.
 */
public interface KeyListener
{
    boolean keyChar( char key, int status, int time );

    boolean keyDown( int keyCode, int time );

    boolean keyRepeat( int keyCode, int time );

    boolean keyStatus( int keyCode, int time );

    boolean keyUp( int keyCode, int time );
}
