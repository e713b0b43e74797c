/**
 * Assigns every engine event a distinct int id, running without gaps from KEY_PRESSED (0) to
 * RIM_KEY_TIMER_ELAPSED (50), with NONE (-1) outside that range for no event. Because the run has
 * no gaps, COUNT (51) equals the number of ids, so a new event takes the next number and COUNT
 * moves up by one.
 */
public interface IEvents {
    
    public final static int NONE = -1;
    /**
     * Key and pointer events each come as pressed, then repeated or dragged, then released, in
     * consecutive ids 0-2 and 3-5.
     */
    public final static int KEY_PRESSED = 0;
    public final static int KEY_REPEATED = 1;
    public final static int KEY_RELEASED = 2;
    public final static int POINTER_PRESSED = 3;
    public final static int POINTER_DRAGGED = 4;
    public final static int POINTER_RELEASED = 5;
    public final static int CHANGE_STATE = 6;
    public final static int SCROLL_UP    = 7;
    public final static int SCROLL_DOWN  = 8;
    public final static int EDIT_BLINK = 9;
    public final static int EDIT_ADVANCE = 10;
    public final static int EDIT_DELETE = 11;
    public final static int CONTINUE_FRAME = 12;
    public final static int ANIMATION_FRAME_CHANGED = 13;
    public final static int ANIMATION_PAUSED = 14;
    public final static int ANIMATION_RESUMED = 15;
    public final static int ANIMATION_FINISHED = 16;
    public final static int SOFT_LEFT = 17;
    public final static int SOFT_RIGHT = 18;
    public final static int SHOW_POPUP = 19;
    public final static int HIDE_POPUP = 20;
    public final static int FROM_INTERRUPT = 21;
    public final static int RETURN_FROM_FLIP = 22;
    public final static int CHANGE_CAPS = 23;
    public final static int SMS_SEND_OK = 24;
    public final static int SMS_SEND_FAILED= 25;
    public final static int AUTO_SCROLL = 26;
    public final static int DUMMY = 27;
    public final static int UPDATE = 28;
    
    public final static int RETURNED_FROM_POPUP = 29;
    
    public final static int ADV_LAUNCH_BROWSER = 30;
    public final static int ADV_EVENT_DISPOSE = 31;
    public final static int ADV_MOVE_ARROW = 32;
    public final static int ADV_CLICK_ARROW = 33;
    public final static int ADV_FLASH = 34;
    public final static int ADV_SCROLL_TEXT = 35;
    public final static int ADV_PAUSE_TEXT = 36;
    public final static int ADVANCE_STATE = 37;
    
    public final static int MG_ENDGAME = 38;
    public final static int MG_EVENT = 39;
    public final static int MG_CHEAT_ENABLE = 40;
    public final static int MG_CHEAT_DISABLED = 41;
    public final static int MG_TIME_PASSED = 42;
    public final static int MG_CHANGE_TIME = 43;
    public final static int MG_WAIT_FOR_PAINT = 44;
    public final static int FEATURES_MENU_EVENT = 45;
    public final static int MAIN_MENU_TRNS_EVENT = 46;
    
    public final static int BUTTON_LIST_BLINK = 47;
    
    /**
     * These two are bytes while the rest are int; 48 and 49 fit, but an id above 127 could not be
     * declared this way.
     */
    public final static byte MRC_VALID = 48;
    public final static byte MRC_STATUS_CHANGED = 49;
    
    public final static int RIM_KEY_TIMER_ELAPSED = 50;
    
    // note: this must always be the last constant
    public final static int COUNT = 51;
	
	/**
	 * LEN and MAX_EVENTS_IN_A_LOOP sit outside the id run, so their values 2 and 30 are not event
	 * ids, even though they equal real ones such as KEY_RELEASED (2).
	 */
	public final static int LEN=  2;
	
    public final static int MAX_EVENTS_IN_A_LOOP = 30;
}
