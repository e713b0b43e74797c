package net.rim.device.api.system;

/**
 * Stand-in for the BlackBerry API's Bitmap, the type of CWindowManager.dBuffer; the game never
 * creates one.
 */
public class Bitmap
{
}
