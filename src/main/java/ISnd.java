/**
 * Names sounds in /snd.res by index 0 to 9, with NONE (-1) meaning no sound and COUNT (10) one
 * past the last. Move, fail and win each appear three times, three ids apart: MOVE_MID is 1, MOVE
 * is 4 and MOVE_AMR is 7.
 */
public interface ISnd {
    public static final String LIBRARY = "/snd.res";
    
    public final static int NONE = -1;
    public final static int MAIN_MENU = 0;
    public final static int MOVE_MID = 1;
    public final static int FAIL_MID = 2;
    public final static int WIN_MID = 3;
    public final static int MOVE = 4;
    public final static int FAIL = 5;
    public final static int WIN = 6;
    public final static int MOVE_AMR = 7;
    public final static int FAIL_AMR = 8;
    public final static int WIN_AMR = 9;
    
    // note: this must always be the last constant
    public final static int COUNT = 10;
    
    public final static int NORMAL_SIZE = 41132;
    public final static int LAST_SIZE = 41132;
   
    public final static int NR_FILES = 1;
}
