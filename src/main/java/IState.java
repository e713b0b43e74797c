/**
 * Numbers the application states as shorts from STARTING (0) to LANGUAGE_SEL (16) with no gaps.
 */
public interface IState {
    public final static short STARTING = 0;
    public final static short LOAD_NONE = 1;
    public final static short LOAD_AMA = 2;
    public final static short LOAD_WAIT = 3;
    public final static short SOUND_AMA = 4;
    public final static short SPLASH = 5;
    public final static short MAIN_MENU = 6;
    public final static short QUICK_MENU = 7;
    public final static short ADVERTISE = 8;
    public final static short HELP = 9;
    public final static short CREDITS = 10;
    public final static short FLIP_SCREEN = 11;
    public final static short PAUSE_APP = 12;
    public final static short POPUP = 13;
    public final static short FEATURES_MENU = 14;
    public final static short GAME = 15;
    public final static short LANGUAGE_SEL = 16;
    
    /**
     * COUNT is one past the last state. Names shared with IHardcoded carry other values there:
     * SPLASH is 5 here and 6 there, so the two sets are not interchangeable.
     */
    public final static int COUNT = 17;
}
