/**
 * Color constants shared by the game's screens, each an int in the 0x00RRGGBB layout with the top
 * byte zero; classes that implement the interface can use the names without qualifying them. They
 * are grouped by the screen or minigame named in each prefix. Several names share a value, such as
 * AMA_BCK and WHITE, RED and GRAPH_RED, or MONEY_BACKGROUND and TASTE_BKG.
 */
public interface IColor
{
    //general
    static public final int AMA_BCK       = 0x00FFFFFF;
    static public final int AMA_TEXT_BCK  = 0x003C53A7;
    static public final int BLACK         = 0x00000000;
    static public final int RED           = 0x00FF0000;
    static public final int GREEN         = 0x0000FF00;
    static public final int WHITE         = 0x00FFFFFF;
    static public final int LIGHT_BLUE    = 0x00BCD9FB;
    static public final int NOTEBOOK_GRAY = 0x00C0C29D;
    static public final int NOTEBOOK_YELLOW = 0x00F8FFB9;
    static public final int PROFILE_EDIT_CARRET = 0x007EA532;

    static public final int NICOTINE_TRAP_RED = 0x00D20000;
    static public final int ILLUSION_REMOVAL_BLUE = 0x00338AEC;

    static public final int MG_HEADER_UNDERLINE = 0x00481E31;
    static public final int MG_HEADER_SCORE_FRONT = 0x00FBFDFF;
    static public final int MG_HEADER_SCORE_BACK = 0x00333F68;

    /**
     * POPUP_MG_GRAY differs from POPUP_GRAY only in blue, 0x84 against 0x85; POPUP_MG_YELLOW is
     * 0xFFDD7C against 0xFFDA70.
     */
    static public final int POPUP_GRAY           = 0x00808285;
    static public final int POPUP_YELLOW         = 0x00FFDA70;
    static public final int POPUP_MG_GRAY        = 0x00808284;
    static public final int POPUP_MG_YELLOW      = 0x00FFDD7C;

    static public final int EXPERT_SELECTION = 0x00596268;
    static public final int EDIT_BACKGROUND    = 0x00ACDA54;

    static public final int PLEDGE_BLUE   = 0x0016238C;
    /**
     * Written without leading zeros: 0x1133 is 0x00001133, which is red 0x00, green 0x11 and blue
     * 0x33; the next line reads as red 0x44, green 0x55 and blue 0x88.
     */
    static public final int DARK_BLUE 	  = 0x1133;
    static public final int NOT_SO_MUCH_DARK_BLUE	  = 0x445588;
    
    //graph
    static public final int GRAPH_BACK       = 0x006E6E6E;
    static public final int GRAPH_GREEN      = 0x004F9101;
    static public final int GRAPH_ORANGE     = 0x00FFAE00;
    static public final int GRAPH_YELLOW     = 0x00FFFF00;
    /**
     * Same value as RED.
     */
    static public final int GRAPH_RED        = 0x00FF0000;
    //maze
    static public final int MAZE_ROAD_1 = 0x00CCBBBB;
    static public final int MAZE_ROAD_2 = 0x00999999;
    static public final int MAZE_ROAD_3 = 0x00334466;

    /**
     * Six MAZE_B*_PAL* groups follow, each giving one BACK, one WINDOW and one DOOR color; B1 and
     * B3 share their DOOR values in PAL1 (0x5A5A5A) and in PAL2 (0x336633).
     */
    static public final int MAZE_B1_PAL1_BACK   = 0x008A8CA5;
    static public final int MAZE_B1_PAL1_WINDOW = 0x00BFDEE6;
    static public final int MAZE_B1_PAL1_DOOR   = 0x005A5A5A;

    static public final int MAZE_B1_PAL2_BACK   = 0x00CC6666;
    static public final int MAZE_B1_PAL2_WINDOW = 0x00FFCCCC;
    static public final int MAZE_B1_PAL2_DOOR   = 0x00336633;

    static public final int MAZE_B2_PAL1_BACK   = 0x00ACAB4B;
    static public final int MAZE_B2_PAL1_WINDOW = 0x00E9E86A;
    static public final int MAZE_B2_PAL1_DOOR   = 0x00006567;

    static public final int MAZE_B2_PAL2_BACK   = 0x0066CCCC;
    static public final int MAZE_B2_PAL2_WINDOW = 0x00CCFF99;
    static public final int MAZE_B2_PAL2_DOOR   = 0x00999966;

    static public final int MAZE_B3_PAL1_BACK   = 0x00DFC4A0;
    static public final int MAZE_B3_PAL1_WINDOW = 0x00DFDFDF;
    static public final int MAZE_B3_PAL1_DOOR   = 0x005A5A5A;

    static public final int MAZE_B3_PAL2_BACK   = 0x00CC9966;
    static public final int MAZE_B3_PAL2_WINDOW = 0x00FFFF99;
    static public final int MAZE_B3_PAL2_DOOR   = 0x00336633;

    //mg:
    //flooding
    static public final int FLOODING_BACK     = 0x00FFE9D0;
    static public final int FLOODING_GRAY1    = 0x00D3CBA2;
    /**
     * FLOODING_GRAY2 is FLOODING_GRAY1 with each channel raised by 0x10.
     */
    static public final int FLOODING_GRAY2    = 0x00E3DBB2;
    static public final int FLOODING_GREEN    = 0x0035FF1D;
    static public final int FLOODING_YELLOW   = 0x00FFE823;
    static public final int FLOODING_RED      = 0x00FF1D19;
    static public final int FLOODING_WATER    = 0x009EB6FF;
    //money
    static public final int MONEY_BACKGROUND  = 0x00FBF3CB;
    static public final int MONEY_GRAY  = 0x00929292;
    static public final int MONEY_WHITE  = 0x00FBFFFF;
    static public final int MONEY_BLUE  = 0x00182892;
    static public final int MONEY_YELLOW  = 0x00FFFF9E;

    static public final int TOW_GRAY       = 0x00C3C1B7;

    static public final int FINAL_ANI_SKY     = 0x00E1F3F8;
    static public final int FINAL_ANI_GROUND  = 0x00C1AD97;

    /**
     * Same value as TASTE_BOARD, just as MONEY_BACKGROUND equals TASTE_BKG.
     */
    static public final int MONEY_BROWN = 0x00DBD3BA;

    static public final int TASTE_BKG           = 0x00FBF3CB;
    static public final int TASTE_BOARD         = 0x00DBD3BA;
    static public final int TASTE_TEXT_BKG      = 0x00ADDA55;
    /**
     * Same value as FLOODING_BACK.
     */
    static public final int PEARLS_BKG        = 0x00FFE9D0;

    /**
     * Full red and full blue with no green, a value that no other name here uses.
     */
    static public final int TRANSPARENT         = 0x00FF00FF;

    /**
     * Zero, the same value as BLACK.
     */
    static public final int PLEASE_WAIT = 0;
}
