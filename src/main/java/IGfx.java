/**
 * Names every image in the /gfx.res library by int id. Base ids run from FONT_DEFAULT (0) to
 * HARD_WIN (49) without gaps, with NONE (-1) for no image and IMG_NO (50) as one past the last.
 * Sub-image constants pack a counter above the base id, so the low 16 bits give back the owning
 * image: v & 0xFFFF of every sprite or palette constant here equals its base id.
 */
public interface IGfx {
    public static final String LIBRARY = "/gfx.res";
    
    /**
     * -1 lies below every id, including the packed ones, so it can never match a real image.
     */
    public final static int NONE = -1;
    public final static int FONT_DEFAULT = 0;
    /**
     * Font variants put their counter in the top byte rather than in bits 16 and up. 0x01000000
     * >>> 24 is 1 and the low half is 0 (FONT_DEFAULT), whereas reading it with >>> 16 would give
     * 256.
     */
    public final static int FONT_DEFAULT_PAL_1 = 0x01000000;
    public final static int FONT_DEFAULT_PAL_2 = 0x02000000;
    public final static int ARROWS = 1;
    /**
     * Sprite variants keep the counter in bits 16 and up: 0x00010001 >>> 16 is 1, and & 0xFFFF is
     * 1 (ARROWS).
     */
    public final static int ARROWS_SPRITE_1 = 0x00010001;
    public final static int ARROWS_SPRITE_2 = 0x00020001;
    public final static int POPUP_MAIN = 2;
    /**
     * The S0 and S1 suffixes still encode counters 1 and 2, so the suffix number is one less than
     * the packed counter.
     */
    public final static int POPUP_MAIN_S0 = 0x00010002;
    public final static int POPUP_MAIN_S1 = 0x00020002;
    public final static int FLAGS_MULTILANGUAGE = 3;
    public final static int FLAGS_MULTILANGUAGE_SPRITE_1 = 0x00010003;
    public final static int FLAGS_MULTILANGUAGE_SPRITE_2 = 0x00020003;
    public final static int FLAGS_MULTILANGUAGE_SPRITE_3 = 0x00030003;
    public final static int FLAGS_MULTILANGUAGE_SPRITE_4 = 0x00040003;
    public final static int BTN_SELECT = 4;
    public final static int BTN_EXIT = 5;
    public final static int BTN_BACK = 6;
    public final static int BTN_RETRY = 7;
    public final static int BTN_BUY = 8;
    public final static int BTN_BACK_MAIN_MENU = 9;
    public final static int LOGO = 10;
    public final static int CERCURI_SPLASH = 11;
    /**
     * 11 is 0x0B, so the single sub-image packs to 0x0001000B.
     */
    public final static int CERCURI_SPLASH_S0 = 0x0001000B;
    public final static int IUGO_LOGO = 12;
    public final static int PERSONAJ = 13;
    public final static int ESCAPE_TITLE = 14;
    public final static int MAIN_MENU_TILE = 15;
    public final static int MAIN_MENU_TILE_SELECTED = 16;
    public final static int MAIN_MENU_CIRCLE = 17;
    public final static int MAIN_MENU_CIRCLE_S0 = 0x00010011;
    public final static int MAIN_MENU_WHITE_BUTTON = 18;
    public final static int PLAY_BUTTON = 19;
    public final static int SOUND_BUTTON = 20;
    public final static int HELP_BUTTON = 21;
    public final static int INFO_BUTTON = 22;
    public final static int GMG_BUTTON = 23;
    public final static int HELP_SUS_JOS = 24;
    public final static int HELP_ST_DR = 25;
    public final static int MAIN_MENU_BUTTON = 26;
    public final static int RETRY_BUTTON = 27;
    public final static int DEMO_LOCK = 28;
    public final static int CERCURI_GAME = 29;
    /**
     * CERCURI_GAME is 29, 0x1D in hex, so its nine sprites run from 0x0001001D to 0x0009001D.
     */
    public final static int CERCURI_GAME_SPRITE_1 = 0x0001001D;
    public final static int CERCURI_GAME_SPRITE_2 = 0x0002001D;
    public final static int CERCURI_GAME_SPRITE_3 = 0x0003001D;
    public final static int CERCURI_GAME_SPRITE_4 = 0x0004001D;
    public final static int CERCURI_GAME_SPRITE_5 = 0x0005001D;
    public final static int CERCURI_GAME_SPRITE_6 = 0x0006001D;
    public final static int CERCURI_GAME_SPRITE_7 = 0x0007001D;
    public final static int CERCURI_GAME_SPRITE_8 = 0x0008001D;
    public final static int CERCURI_GAME_SPRITE_9 = 0x0009001D;
    public final static int PERSONAJ_GAME = 30;
    public final static int PERSONAJ_GAME_SPRITE_1 = 0x0001001E;
    public final static int PERSONAJ_GAME_SPRITE_2 = 0x0002001E;
    public final static int PERSONAJ_GAME_SPRITE_3 = 0x0003001E;
    public final static int PERSONAJ_GAME_SPRITE_4 = 0x0004001E;
    /**
     * The character animation sheets occupy ids 31 to 41, each followed by its own sprites, so
     * PERS_ANIM_RIGHT (31) has five and PERS_ANIM_WIN (40) has two.
     */
    public final static int PERS_ANIM_RIGHT = 31;
    public final static int PERS_ANIM_RIGHT_SPRITE_1 = 0x0001001F;
    public final static int PERS_ANIM_RIGHT_SPRITE_2 = 0x0002001F;
    public final static int PERS_ANIM_RIGHT_SPRITE_3 = 0x0003001F;
    public final static int PERS_ANIM_RIGHT_SPRITE_4 = 0x0004001F;
    public final static int PERS_ANIM_RIGHT_SPRITE_5 = 0x0005001F;
    public final static int PERS_ANIM_LEFT = 32;
    public final static int PERS_ANIM_LEFT_SPRITE_1 = 0x00010020;
    public final static int PERS_ANIM_LEFT_SPRITE_2 = 0x00020020;
    public final static int PERS_ANIM_LEFT_SPRITE_3 = 0x00030020;
    public final static int PERS_ANIM_LEFT_SPRITE_4 = 0x00040020;
    public final static int PERS_ANIM_LEFT_SPRITE_5 = 0x00050020;
    public final static int PERS_ANIM_DOWN = 33;
    public final static int PERS_ANIM_DOWN_SPRITE_1 = 0x00010021;
    public final static int PERS_ANIM_DOWN_SPRITE_2 = 0x00020021;
    public final static int PERS_ANIM_DOWN_SPRITE_3 = 0x00030021;
    public final static int PERS_ANIM_DOWN_SPRITE_4 = 0x00040021;
    public final static int PERS_ANIM_UP = 34;
    public final static int PERS_ANIM_UP_SPRITE_1 = 0x00010022;
    public final static int PERS_ANIM_UP_SPRITE_2 = 0x00020022;
    public final static int PERS_ANIM_UP_SPRITE_3 = 0x00030022;
    public final static int PERS_ANIM_UP_SPRITE_4 = 0x00040022;
    public final static int PERS_ANIM_IDLE = 35;
    public final static int PERS_ANIM_IDLE_SPRITE_1 = 0x00010023;
    public final static int PERS_ANIM_IDLE_SPRITE_2 = 0x00020023;
    public final static int PERS_ANIM_IDLE_SPRITE_3 = 0x00030023;
    public final static int PERS_ANIM_IDLE_UP = 36;
    public final static int PERS_ANIM_IDLE_UP_SPRITE_1 = 0x00010024;
    public final static int PERS_ANIM_IDLE_UP_SPRITE_2 = 0x00020024;
    public final static int PERS_ANIM_IDLE_UP_SPRITE_3 = 0x00030024;
    public final static int PERS_ANIM_IDLE_LEFT = 37;
    public final static int PERS_ANIM_IDLE_LEFT_SPRITE_1 = 0x00010025;
    public final static int PERS_ANIM_IDLE_LEFT_SPRITE_2 = 0x00020025;
    public final static int PERS_ANIM_IDLE_LEFT_SPRITE_3 = 0x00030025;
    public final static int PERS_ANIM_IDLE_RIGHT = 38;
    public final static int PERS_ANIM_IDLE_RIGHT_SPRITE_1 = 0x00010026;
    public final static int PERS_ANIM_IDLE_RIGHT_SPRITE_2 = 0x00020026;
    public final static int PERS_ANIM_IDLE_RIGHT_SPRITE_3 = 0x00030026;
    public final static int PERS_ANIM_LOSE = 39;
    public final static int PERS_ANIM_LOSE_SPRITE_1 = 0x00010027;
    public final static int PERS_ANIM_LOSE_SPRITE_2 = 0x00020027;
    public final static int PERS_ANIM_LOSE_SPRITE_3 = 0x00030027;
    public final static int PERS_ANIM_LOSE_SPRITE_4 = 0x00040027;
    public final static int PERS_ANIM_WIN = 40;
    public final static int PERS_ANIM_WIN_SPRITE_1 = 0x00010028;
    public final static int PERS_ANIM_WIN_SPRITE_2 = 0x00020028;
    public final static int PERS_ANIM_IMPOS_MOVE = 41;
    public final static int PERS_ANIM_IMPOS_MOVE_SPRITE_1 = 0x00010029;
    public final static int PERS_ANIM_IMPOS_MOVE_SPRITE_2 = 0x00020029;
    public final static int PERS_ANIM_IMPOS_MOVE_SPRITE_3 = 0x00030029;
    public final static int PERS_ANIM_IMPOS_MOVE_SPRITE_4 = 0x00040029;
    public final static int BIRDS_WIN = 42;
    /**
     * Counters past 9 continue in hex: BIRDS_WIN_SPRITE_10 to _12 carry 0xA to 0xC above base 42
     * (0x2A).
     */
    public final static int BIRDS_WIN_SPRITE_1 = 0x0001002A;
    public final static int BIRDS_WIN_SPRITE_2 = 0x0002002A;
    public final static int BIRDS_WIN_SPRITE_3 = 0x0003002A;
    public final static int BIRDS_WIN_SPRITE_4 = 0x0004002A;
    public final static int BIRDS_WIN_SPRITE_5 = 0x0005002A;
    public final static int BIRDS_WIN_SPRITE_6 = 0x0006002A;
    public final static int BIRDS_WIN_SPRITE_7 = 0x0007002A;
    public final static int BIRDS_WIN_SPRITE_8 = 0x0008002A;
    public final static int BIRDS_WIN_SPRITE_9 = 0x0009002A;
    public final static int BIRDS_WIN_SPRITE_10 = 0x000A002A;
    public final static int BIRDS_WIN_SPRITE_11 = 0x000B002A;
    public final static int BIRDS_WIN_SPRITE_12 = 0x000C002A;
    /**
     * RAIN_LOSE (43, 0x2B) is the last id with packed sprites; every id from 44 on is a single
     * image.
     */
    public final static int RAIN_LOSE = 43;
    public final static int RAIN_LOSE_SPRITE_1 = 0x0001002B;
    public final static int RAIN_LOSE_SPRITE_2 = 0x0002002B;
    public final static int RAIN_LOSE_SPRITE_3 = 0x0003002B;
    /**
     * Difficulty buttons take 44 to 46 and the matching win images 47 to 49, so a win id is its
     * button id plus 3, e.g. MEDIUM_BUTTON 45 to MEDIUM_WIN 48.
     */
    public final static int EASY_BUTTON = 44;
    public final static int MEDIUM_BUTTON = 45;
    public final static int HARD_BUTTON = 46;
    public final static int EASY_WIN = 47;
    public final static int MEDIUM_WIN = 48;
    public final static int HARD_WIN = 49;
    /**
     * 50 equals the count of base ids 0 to 49, so a new image takes 50 and this value must move up
     * to 51.
     */
    public final static int IMG_NO = 50;
    
    /**
     * NORMAL_SIZE and LAST_SIZE hold the same value while NR_FILES is 1.
     */
    public final static int NORMAL_SIZE = 59730;
    public final static int LAST_SIZE = 59730;
    
    public final static int NR_FILES = 1;
}
