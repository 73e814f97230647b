/**
 * Display strings for menu commands and settings screens; GameConstants.menuLabels uses five of
 * them, while SoundSettingCanvas paints its own literal Sound Setting, On and Off text.
 */
public class MenuLabels {
    public static final String newGame = "New Game";
    public static final String continueGame = "Continue";
    public static final String settingLabel = "Setting";
    public static final String exitLabel = "Exit";
    public static final String okLabel = "OK";
    public static final String cancelLabel = "Cancel";
    public static final String drawLabel = "DRAW";
    public static final String soundSettingLabel = "Sound Setting";
    public static final String onLabel = "On";
    public static final String offLabel = "Off";
    public static final String helpLabel = "Help";
}
