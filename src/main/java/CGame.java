/**
 * The game's state: the language, the level played, the player's cell and the levels.
 */
public final class CGame
{
    // 0 English, 1 French, 2 German, 3 Spanish: a text's id is its English id + selLanguage
    public static int selLanguage = 0;

    // -1 until the player picks a difficulty
    public static int level = -1;
    public static int currentDiff = -1;

    // the cell the player stands on, row * 6 + column of the 6x6 board
    public static int currentPositionInLevel = 0;

    // the level reached in each difficulty, and the difficulty played last (saved by CRMSManager)
    public static int P_INFO_EASY = 0;
    public static int P_INFO_MEDIUM = 0;
    public static int P_INFO_HARD = 0;
    public static int P_GAME_DIFF = 0;

    /**
     * A level lists its cells; the player starts on the first one and wins once every cell has
     * been left behind (CController.nextMove, finishLevel and loseLevel).
     */
    public static int[][] easyLevels = {
        { 21, 32, 33, 20, 34 },
        { 14, 34, 15, 16, 31, 30 },
        { 4, 35, 23, 26, 22, 34, 28 },
        { 13, 3, 5, 10, 19, 20, 22, 11 }
    };

    public static int[][] mediumLevels = {
        { 12, 5, 32, 31, 1, 16, 2, 17, 19 },
        { 5, 27, 35, 30, 12, 7, 1, 3, 15, 25 },
        { 8, 26, 5, 31, 35, 27, 29, 15, 3, 17, 13 },
        { 15, 14, 9, 19, 13, 34, 21, 4, 3, 35, 7, 23 }
    };

    public static int[][] hardLevels = {
        { 26, 23, 7, 20, 22, 19, 30, 6, 8, 35, 13, 34, 16 },
        { 10, 2, 5, 32, 23, 13, 34, 1, 20, 9, 33, 4, 35, 27 },
        { 15, 26, 28, 5, 6, 35, 2, 10, 3, 12, 17, 1, 31, 14, 24 },
        { 1, 11, 6, 17, 5, 21, 25, 31, 3, 27, 4, 30, 8, 35, 34, 26 }
    };
}
