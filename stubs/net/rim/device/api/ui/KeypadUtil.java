package net.rim.device.api.ui;

/**
 * Stand-in for the BlackBerry API's KeypadUtil: a BlackBerry key code carries its character in
 * its upper 16 bits (the 0 key is '0' << 16).
 */
public final class KeypadUtil
{
    public static char getKeyChar( int keyCode, int status )
    {
        // Status is ignored here, unlike BlackBerry, which applies its modifiers.
        return ( char ) ( keyCode >>> 16 );
    }
}
