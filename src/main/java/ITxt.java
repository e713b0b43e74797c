/**
 * Declares integer indices into a table of localized text entries, plus a resource path and size
 * constants, all implicitly public static final so implementing or importing classes can use them
 * directly. Most texts form a run of four consecutive indices: the unsuffixed constant, then the
 * _FR, _DE and _ES variants. COUNT closes the table one past the last index.
 */
public interface ITxt
{
	/**
	 * The leading slash makes this an absolute resource name if it is passed to
	 * Class.getResourceAsStream, so it resolves from the classpath root rather than from this
	 * class's package.
	 */
	String LIBRARY								= "/txt.res";
	int NORMAL_SIZE								= 5615;
	int LAST_SIZE								= 5615;
	int NR_FILES								= 1;
	/**
	 * -1 lies outside the valid index range 0 to COUNT - 1, so it can mark the absence of a text
	 * without clashing with any entry.
	 */
	int NONE									= -1;

	/**
	 * Within a four-entry group each language variant sits at a fixed offset from the unsuffixed
	 * index: MENU_START 16 + 2 gives 18, which is MENU_START_DE.
	 */
	int LOADING									= 0;
	int LOADING_FR								= 1;
	int LOADING_DE								= 2;
	int LOADING_ES								= 3;

	int PLEASE_WAIT								= 4;
	int PLEASE_WAIT_FR							= 5;
	int PLEASE_WAIT_DE							= 6;
	int PLEASE_WAIT_ES							= 7;

	int SOUNDS_Q_ENABLE							= 8;
	int SOUNDS_Q_ENABLE_FR						= 9;
	int SOUNDS_Q_ENABLE_DE						= 10;
	int SOUNDS_Q_ENABLE_ES						= 11;

	int SOUNDS_Q_DISABLE						= 12;
	int SOUNDS_Q_DISABLE_FR						= 13;
	int SOUNDS_Q_DISABLE_DE						= 14;
	int SOUNDS_Q_DISABLE_ES						= 15;

	int MENU_START								= 16;
	int MENU_START_FR							= 17;
	int MENU_START_DE							= 18;
	int MENU_START_ES							= 19;

	int MENU_TOP								= 20;
	int MENU_TOP_FR								= 21;
	int MENU_TOP_DE								= 22;
	int MENU_TOP_ES								= 23;

	int SOUND_ON								= 24;
	int SOUND_ON_FR								= 25;
	int SOUND_ON_DE								= 26;
	int SOUND_ON_ES								= 27;

	int SOUND_OFF								= 28;
	int SOUND_OFF_FR							= 29;
	int SOUND_OFF_DE							= 30;
	int SOUND_OFF_ES							= 31;

	int MENU_HELP								= 32;
	int MENU_HELP_FR							= 33;
	int MENU_HELP_DE							= 34;
	int MENU_HELP_ES							= 35;

	int MENU_CREDITS							= 36;
	int MENU_CREDITS_FR							= 37;
	int MENU_CREDITS_DE							= 38;
	int MENU_CREDITS_ES							= 39;

	int MENU_EXIT								= 40;
	int MENU_EXIT_FR							= 41;
	int MENU_EXIT_DE							= 42;
	int MENU_EXIT_ES							= 43;

	int EASY									= 44;
	int EASY_FR									= 45;
	int EASY_DE									= 46;
	int EASY_ES									= 47;

	int MEDIUM									= 48;
	int MEDIUM_FR								= 49;
	int MEDIUM_DE								= 50;
	int MEDIUM_ES								= 51;

	int HARD									= 52;
	int HARD_FR									= 53;
	int HARD_DE									= 54;
	int HARD_ES									= 55;

	int EXIT_CONF								= 56;
	int EXIT_CONF_FR							= 57;
	int EXIT_CONF_DE							= 58;
	int EXIT_CONF_ES							= 59;

	int QM_MENU									= 60;
	int QM_MENU_FR								= 61;
	int QM_MENU_DE								= 62;
	int QM_MENU_ES								= 63;
	/**
	 * This fifth entry breaks the four-step stride, so QM_MENU_CONF starts at 65 instead of 64 and
	 * later indices cannot be found by multiplying a group number by four.
	 */
	int QM_MENU_DE_SMALL						= 64;

	int QM_MENU_CONF							= 65;
	int QM_MENU_CONF_FR							= 66;
	int QM_MENU_CONF_DE							= 67;
	int QM_MENU_CONF_ES							= 68;

	int RESUME_APP								= 69;
	int RESUME_APP_FR							= 70;
	int RESUME_APP_DE							= 71;
	int RESUME_APP_ES							= 72;

	int RESUME_QM								= 73;
	int RESUME_QM_FR							= 74;
	int RESUME_QM_DE							= 75;
	int RESUME_QM_ES							= 76;

	int RETRY									= 77;
	int RETRY_FR								= 78;
	int RETRY_DE								= 79;
	int RETRY_ES								= 80;

	int HELP									= 81;
	int HELP_FR									= 82;
	int HELP_DE									= 83;
	int HELP_ES									= 84;
	/**
	 * A second fifth entry shifts everything after it by one more, so CREDITS starts at 86 rather
	 * than at a multiple of four.
	 */
	int HELP_DE_SMALL							= 85;

	int CREDITS									= 86;
	int CREDITS_FR								= 87;
	int CREDITS_DE								= 88;
	int CREDITS_ES								= 89;

	int SWITCH_PHONE							= 90;
	int SWITCH_PHONE_FR							= 91;
	int SWITCH_PHONE_DE							= 92;
	int SWITCH_PHONE_ES							= 93;

	/**
	 * This group has no unsuffixed base constant; its four entries are named _EN, _FR, _DE and
	 * _ES, one per language.
	 */
	int LANG_EN									= 94;
	int LANG_FR									= 95;
	int LANG_DE									= 96;
	int LANG_ES									= 97;

	int RESUME_GAME								= 98;
	int RESUME_GAME_FR							= 99;
	int RESUME_GAME_DE							= 100;
	int RESUME_GAME_ES							= 101;

	int LOST_LEVEL								= 102;
	int LOST_LEVEL_FR							= 103;
	int LOST_LEVEL_DE							= 104;
	int LOST_LEVEL_ES							= 105;

	int WIN_LEVEL								= 106;
	int WIN_LEVEL_FR							= 107;
	int WIN_LEVEL_DE							= 108;
	int WIN_LEVEL_ES							= 109;

	int EASY_WIN								= 110;
	int EASY_WIN_FR								= 111;
	int EASY_WIN_DE								= 112;
	int EASY_WIN_ES								= 113;

	int MEDIUM_WIN								= 114;
	int MEDIUM_WIN_FR							= 115;
	int MEDIUM_WIN_DE							= 116;
	int MEDIUM_WIN_ES							= 117;

	int HARD_WIN								= 118;
	int HARD_WIN_FR								= 119;
	int HARD_WIN_DE								= 120;
	int HARD_WIN_ES								= 121;

	int BROWSER_SUPPORT_FAULTY					= 122;
	int BROWSER_SUPPORT_FAULTY_FR				= 123;
	int BROWSER_SUPPORT_FAULTY_DE				= 124;
	int BROWSER_SUPPORT_FAULTY_ES				= 125;

	int BROWSER_NOT_SUPPORTED					= 126;
	int BROWSER_NOT_SUPPORTED_FR				= 127;
	int BROWSER_NOT_SUPPORTED_DE				= 128;
	int BROWSER_NOT_SUPPORTED_ES				= 129;

	int DEMO_FINISHED							= 130;
	int DEMO_FINISHED_FR						= 131;
	int DEMO_FINISHED_DE						= 132;
	int DEMO_FINISHED_ES						= 133;

	/**
	 * Equals the highest index, 133, plus one, so it can size an array holding every entry;
	 * inserting a text means renumbering the constants after it and raising this value.
	 */
	int COUNT									= 134;
}
