/**
 * Gathers the engine's shared compile-time numbers: screen and soft-button geometry, normalized
 * key codes, control and popup type ids, timing values, capacity limits and anchor bit flags.
 * Nothing here is computed at run time. Each value is a constant expression that the compiler
 * copies into every class that reads it, so changing one means rebuilding those classes. Several
 * values line up with other tables: IMG_NONE and TRANSITION_NONE use -1 like IGfx.NONE, and
 * EMPTY_ANIMATION matches IHardcoded.COUNT.
 */
public interface IConstants {
    public final static short SCREEN_WIDTH = 320;
    public final static short SCREEN_HEIGHT = 240;
    public final static short SOFT_BUTTON_HEIGHT = 25;
	/**
	 * Derived from the two lines above: 240 - 25 gives 215, the y coordinate where the soft-button
	 * strip starts, so the strip fills the bottom 25 rows.
	 */
	public final static short SOFT_BUTTON_TOP = SCREEN_HEIGHT-SOFT_BUTTON_HEIGHT;
    public final static short SOFT_BUTTON_TEXT_TOP = 1;
    public final static short SOFT_BUTTON_TEXT_OFFSET_FROM_MARGIN = 4;
	
    // normalized keys
    public final static int KEY_NONE = -128;
    /**
     * Digit keys use their character codes, so KEY_0 is 48, KEY_9 is 57, and digit d maps to KEY_0
     * + d. The navigation and soft keys below take negative values -1 to -8, which keeps them
     * apart from every character code, and KEY_NONE at -128 lies outside both ranges.
     */
    public final static int KEY_0 = '0';
    public final static int KEY_9 = '9';
    public final static int KEY_UP = -1;
    public final static int KEY_DOWN = -2;
    public final static int KEY_LEFT = -3;
    public final static int KEY_RIGHT = -4;
    public final static int KEY_SELECT = -5;
    public final static int KEY_SOFT_LEFT = -6;
    public final static int KEY_SOFT_RIGHT = -7;
    public final static int KEY_CANCEL = -8;
    public final static int KEY_STAR = '*';
    public final static int KEY_POUND = '#';
    /**
     * KEY_CAPS and KEY_QUICK_MENU are bytes although their sources are int. Java allows this
     * narrowing only because '#' (35) and '*' (42) are constants that fit in a byte; pointing
     * either at a value above 127 would stop compiling.
     */
    public final static byte KEY_CAPS = KEY_POUND;
    /**
     * Space shares the '0' key (48), so a test for KEY_SPACE also matches KEY_0.
     */
    public final static int KEY_SPACE = KEY_0;
    public final static byte KEY_QUICK_MENU = KEY_STAR;
    
    public final static int INT_NO_STATE = -1;
    public final static int INT_QUICK_MENU = 0;
    public final static int INT_PAUSE_POPUP = 1;
    
    
    public static final byte CONTROL_SOFTKEYBAR = 0;
    public static final byte CONTROL_PROGRESSBAR= 1;
    public static final byte CONTROL_BUTTON= 2;
    public static final byte CONTROL_SPRITE= 3;
    public static final byte CONTROL_COLOR_RECT= 4;
    public static final byte CONTROL_LABEL= 5;
    public static final byte CONTROL_EDITBOX= 6;
    public static final byte CONTROL_BUTTON_LIST = 7;
    
    // sprite control types
    public static final byte HG_CONTROL_SPRITE = 0;
    /**
     * The HG_CONTROL_ kinds run from 0 to 7 in a numbering separate from CONTROL_ above, so the
     * same number means different things in the two sets: 3 is CONTROL_SPRITE but also
     * HG_CONTROL_LABEL.
     */
    public static final byte HG_CONTROL_SPRITE_FADE = 1;
    
    // rectangle control type
    public static final byte HG_CONTROL_RECTANGLE = 2;
    
    // label and button text control types
    public static final byte HG_CONTROL_LABEL = 3;
    
    // button control types
    public static final byte HG_CONTROL_BUTTON_IMAGE = 4;
    public static final byte HG_CONTROL_BUTTON_TEXT = 5;

    // progress bar
    public static final byte HG_CONTROL_PROGRESS = 6;
	
	// full sprite control
	public static final byte HG_CONTROL_SPRITE_FULL = 7;
    
    // editor
    public final static int CARRET_COLOR= 0x007ea532;
    public static final int CARRET_WIDTH= 2;
    public static final int BLINK_TIME= 1024;
    
    public static final int TOPLEFT = 20;
    
    public static final byte IMG_NONE = -1;
    
    public static final int MAIN_LOOP_TICK_MS = 20;
    /**
     * UPDATE_TIME is four times MAIN_LOOP_TICK_MS (80 / 20 = 4).
     */
    public final static int UPDATE_TIME = 80;
    
    //mobile alloc game engine constants
    public static final int MAX_ANIMATIONS = 15;
    /**
     * These limits are bytes, so 127 is the largest value they can be raised to.
     */
    public static final byte MAX_CONTROLS_IN_ANI = 75;
    public static final byte MAX_CONTROLS_IN_WINDOW = 75;
    public static final byte MAX_ONE_TYPE_CONTROLS_IN_ANI = 75;
    public static final short MAX_BYTES_PER_ANIMATION = 6000;
    public static final byte MAX_CONTROLS_ATTACHED = 20;
    
    public static final int LOADING_GFX_INCREMENT = 5;
    public static final int LOADING_TXT_INCREMENT = 10;
	public static final int LOADING_ANI_INCREMENT = 49;
    public static final int LOADING_SND_INCREMENT = 2;
    public static final int LOADING_FSM_INCREMENT = 1;
    
    public static final int BOTTOM_LAYER = 9999;
    public static final int TOP_LAYER = -1;
    
    // popups
    public static final byte POPUP_ID_GENERIC = 0;
    public static final byte POPUP_ID_MG_BRIEF = 1;
    public static final byte POPUP_ID_MG_ROUND = 2;
    public static final byte POPUP_ID_MG_SCORE = 3;
    public static final byte POPUP_ID_HOF_SCORE = 4;    
    
    /**
     * 49 equals IHardcoded.COUNT, one past the last hardcoded animation id FINISH_DIFF (48), so it
     * never matches a hardcoded id; LOADING_ANI_INCREMENT above has the same value.
     */
    public static final byte EMPTY_ANIMATION = 49;
    public static final int PLEASE_WAIT_IDX = 4;
    
    public static final byte LOAD_ANI_FRAME_TIME = 100;
    
    public static final int ANI_TIME_BOMB_FUSE_FRAME_LENGTH = 20;
    
    public static final int POPUP_BKG_NONE = 0;
    public static final int POPUP_BKG_FROZEN = 1;
    public static final int POPUP_BKG_GRAY = 2;
    
    public final static byte MAX_SAVE_NUMBER = 3;
    
    /**
     * Length for arrays indexed by the three POPUP_FLAG_ values below, which run 0 to 2; a new
     * flag needs the next index and a larger length.
     */
    public final static byte POPUP_FLAGS_LENGTH = 3;
    public final static byte POPUP_FLAG_TEXT = 0;
    public final static byte POPUP_FLAG_STATES = 1;
    public final static byte POPUP_FLAG_GENERAL = 2;
    
    public final static int QUICK_MENU_RESUME = 0;
    public final static int QUICK_MENU_OPTIONS = 1;
    public final static int QUICK_MENU_HELP= 2;
    public final static int QUICK_MENU_EXIT_TO_MENU =3;
    
    public final static byte SMS_NUMBER_MAXLEN = 13;
    public final static int SMS_MAX_CHARS_NB = 160;
    public final static int POPUP_SHOW_TIME = 200;
    public final static int POPUP_HIDE_TIME = 3000;
    
    public final static int AUTOSCROLL_H_TIME = 300;
	public final static int AUTOSCROLL_V_TIME = 2000;
    
    public final static int SPLASH_TIME = 3000;
    
    public final static byte TRANSITION_NONE = -1;
    
    public final static byte AUTOSCROLL_NA = -1;
    public final static byte AUTOSCROLL_HORIZONTAL = 0;
    public final static byte AUTOSCROLL_VERTICAL = 1;
    
    // array indexes
    public final static int SCROLL_UP_BAR = 0;
    public final static int SCROLL_DOWN_BAR= 1;
    public final static int SCROLL_PROGRESS = 2;
    public final static int SCROLL_UP_ARROW = 3;
    public final static int SCROLL_DOWN_ARROW = 4;
    
    /**
     * Matches the five SCROLL_ array indexes above (0 to 4), so an array of this length has one
     * slot per scroll part.
     */
    public final static int SCROLL_CONTROLS_NB = 5;
    
    public final static byte SCROLL_STEP = 1;
    
    public final static int REGULAR_SCROLL = 0;
    public final static int POPUP_SCROLL = 1;
    
    
    public final static int ANCHOR_LEFT = 1;        // Control is placed at the left coordinate of the innate control area
    public final static int ANCHOR_TOP = 2;         // Control is placed at the top coordinate of the innate control area 
    public final static int ANCHOR_RIGHT = 4;       // Control is placed at the right coordinate of the innate control area 
    public final static int ANCHOR_BOTTOM = 8;      // Control is placed at the bottom coordinate of the innate control area 
    public final static int ANCHOR_HCENTER = 16;    // Control is placed at the middle horizontally
    public final static int ANCHOR_VCENTER = 32;    // Control is placed at the middle vertically
    public final static int ANCHOR_CENTER = 48;     // Control is placed at the middle horizontally and at the middle vertically
    
    /**
     * Combining flags with | gives 1 | 2 = 3 here, and ANCHOR_CENTER is likewise 16 | 32 = 48, so
     * each single bit can still be tested with & on a combined value.
     */
    public final static int ANCHOR_DEFAULT = (ANCHOR_LEFT | ANCHOR_TOP);
    
    //game specific constants
    public final static int ANI_ANOTHERLOOK_FRAME_BACK = 0;
    public final static int ANI_ANOTHERLOOK_FRAME_CONTINUE = 1;
    
    public final static int TOW_BAD_FRAME = 0;
    public final static int TOW_GOOD_FRAME = 4;
    public final static int TOW_LOOP_FRAME = 13;
    public final static int PATH_TO_FREEDOM_WAIT_TIME = 1000;
    
}
