/**
 * Numbers the hardcoded animations as bytes from LOADING_AMA (0) to FINISH_DIFF (48) without gaps.
 * Menu and system screens come first and game animations start at GAME_BKG (14). COUNT (49) is one
 * past the last id and equals IConstants.EMPTY_ANIMATION, which therefore never names a real
 * entry.
 */
public interface IHardcoded {
    
    public static final byte LOADING_AMA = 0;
    public static final byte MENU_BKG = 1;
    public static final byte MAIN_MENU = 2;
    public static final byte QUICK_MENU = 3;
    public static final byte SOUND_AMA = 4;
    public static final byte LANGUAGE_SEL = 5;
    public static final byte SPLASH = 6;
    public static final byte FEATURES_MENU = 7;
    public static final byte TEXT_SCREEN = 8;
    public static final byte PAUSE_APP = 9;
    public static final byte HELP = 10;
    public static final byte EXIT_POPUP = 11;
    public static final byte IGA = 12;
    public static final byte FULL_TABLE = 13;
    // Game
    public static final byte GAME_BKG = 14;
    /**
     * The four direction groups hold five steps each at consecutive ids, so step n of a group is
     * its _1 id plus n - 1, e.g. UP_DOWN_3 = 25 + 2 = 27.
     */
    public static final byte LEFT_RIGHT_1 = 15;
    public static final byte LEFT_RIGHT_2 = 16;
    public static final byte LEFT_RIGHT_3 = 17;
	public static final byte LEFT_RIGHT_4= 18;
    public static final byte LEFT_RIGHT_5 = 19;
    public static final byte RIGHT_LEFT_1 = 20;
    public static final byte RIGHT_LEFT_2 = 21;
	public static final byte RIGHT_LEFT_3 = 22;
    public static final byte RIGHT_LEFT_4 = 23;
    public static final byte RIGHT_LEFT_5 = 24;
    public static final byte UP_DOWN_1 = 25;
	public static final byte UP_DOWN_2 = 26;
    public static final byte UP_DOWN_3 = 27;
    public static final byte UP_DOWN_4 = 28;
    public static final byte UP_DOWN_5 = 29;
    public static final byte DOWN_UP_1 = 30;
    public static final byte DOWN_UP_2 = 31;
    public static final byte DOWN_UP_3 = 32;
    public static final byte DOWN_UP_4 = 33;
    public static final byte DOWN_UP_5 = 34;
    public static final byte DISPERSIE_CERC = 35;
    public static final byte DISPERSIE_CERC_BEGIN = 36;
    public static final byte IDLE = 37;
    public static final byte IDLE_LEFT = 38;
    public static final byte IDLE_UP = 39;
    public static final byte IDLE_RIGHT = 40;
    public static final byte LOSE_LEVEL = 41;
    public static final byte WRONG_DOWN = 42;
    public static final byte WRONG_UP = 43;
    public static final byte WRONG_LEFT = 44;
    public static final byte WRONG_RIGHT = 45;
    public static final byte WIN_LEVEL = 46;
    public static final byte WIN_LAUGH = 47;
    public static final byte FINISH_DIFF = 48;
   
	/**
	 * COUNT is a byte too, so the last id can reach at most 126, with COUNT at 127; that leaves
	 * room for 78 more entries.
	 */
	public static final byte COUNT = 49;
}
