/**
 * Flags shared by the states of CController.
 */
public final class CFlags
{
    // handle of the timer of the loading and splash screens; -1 when none
    public static int ttimer = -1;
    public static boolean waitMessage = false;

    // set when a popup closes, so that the next pass raises event 29
    public static boolean wasInPopup = false;
    public static boolean clearFreezes = false;

    // an interruption (event 21) waiting to open the quick menu or the pause screen
    public static boolean goToInterrupt = false;
    /**
     * Kept alongside goToInterrupt; it starts as INT_NO_STATE.
     */
    public static int interruptReturnType = IConstants.INT_NO_STATE;

    public static short flipScreenReturnState;
    public static short pauseAppReturnState;
    public static boolean pauseAppSoftVisible;

    public static int quickMenuIDX;
    public static short quickMenuReturnState;

    public static boolean noWavs = false;

    // the popup shown, as CController.setPopupFlags unpacks it
    public static int popupText;
    public static short popupFromState;
    public static short popupReturnState;
    public static byte popupID;
    public static boolean popupAutoclose;
    public static int popupBackgroundType;
    public static int popupKeyLeft = -1;
    public static int popupKeyRight = -1;
    public static int popupKeyEventPressed = -1;
}
