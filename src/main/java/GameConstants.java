/*
 * Shared static tables for the screens: splash frame names with their delays, main-menu labels
 * paired with Command types and indices, role-grid cell positions, and many layout pixel offsets.
 */
import javax.microedition.lcdui.Command;

public class GameConstants {
    /**
     * Parallel to splashDelays, so entry i of one pairs with entry i of the other.
     */
    public static final String[] splashFrames = {"dtsc"};
    public static final int[] splashDelays = {1500};

    /**
     * The three menu arrays are parallel: index i gives a label, its Command type and its index,
     * and only Exit uses Command.EXIT.
     */
    public static final String[] menuLabels =
            {MenuLabels.newGame, MenuLabels.continueGame,
            MenuLabels.settingLabel, MenuLabels.helpLabel, MenuLabels.exitLabel};
    public static final int[] menuKinds = {Command.SCREEN, Command.SCREEN,
            Command.SCREEN, Command.SCREEN, Command.EXIT};
    public static final int[] menuIndices = {1, 2, 3, 4, 5};

    /**
     * Top-left corners of the six role cells, which RoleSelectCanvas uses as a 3x2 grid indexed by
     * its cursor 0 to 5. x is 50 times the column plus an offset for that column, so index 4 gives
     * 50*1+22 = 72 with y 52.
     */
    public static final int[] cursorX = {
        (50 * 0) + 24, (50 * 1) + 22, (50 * 2) + 20,
        (50 * 0) + 24, (50 * 1) + 22, (50 * 2) + 20};
    public static final int[] cursorY = {
        14, 14, 14,
        52, 52, 52};

    /**
     * Hex and decimal literals are mixed in these tables, for example 0x2e is 46 and 0x44 is 68.
     */
    public static final int rowSpacing = 0x2e;
    public static final int colSpacing = 0x44;
    public static final int[] splashOffset = {146, 15};
    public static final int[] arrowOffset = {88, 33};
    public static final int[] gridOffsetA = {1, 163};
    public static final int[] gridOffsetB = {123, 3};
    public static final int[] boxOffsetA = {14, 150};
    public static final int[] boxOffsetB = {87, 42};
    public static final int[] padX = {163, 1};
    public static final int[] padY = {123, 6};
    public static final int[] cornerX = {150, 9};
    public static final int[] cornerY = {116, 29};
    public static final int[] iconX = {21, 21};

    public static final int[] iconY = {100, 0x1a};
    public static final int[] textX = {40, 40};
    public static final int[] textY = {0x10, 0x38};
    public static final int margin = 12;
    public static final int gapSmall = 20;
    public static final int inset = 4;
    public static final int padding = 6;
    public static final int spacingLarge = 10;
    public static final int labelY = 0x21;
    public static final int panelWidth = 0x9b;
    public static final int panelHeight = 100;

    public static final int radius = 20;
    public static final int startY = 0x28;
    public static final int stepSize = 8;
    public static final int cellSize = 0x18;
    public static final int textGap = 10;
    public static final int borderWidth = 5;
    public static final int marginSmall = 6;
}
