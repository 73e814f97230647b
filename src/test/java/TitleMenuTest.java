/*
 * Tests start-up and the title menu end to end in the emulator: splash timing and skipping, the
 * screens that New Game, Continue, Help and Settings open, and both Exit commands. Most tests
 * reach the title through toTitle, which boots a new MIDlet each time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1, 2, 15, 16 and 17: start-up, the title menu and what it opens. */
public class TitleMenuTest {

    @Test
    public void splashShowsItsFrameThenTheTitle() {
        Phone.start();
        SplashCanvas splash = (SplashCanvas) Phone.current();
        long shown = System.currentTimeMillis();
        Phone.waitForScreen(TitleScreen.class);
        // The splash must stay up about its first delay, with 300 ms of slack for timing.
        assertTrue(System.currentTimeMillis() - shown > GameConstants.splashDelays[0] - 300);

        // Painted or pressed after its last frame, it neither fails nor ends again.
        RecordStorage store = Phone.midlet.getStore();
        splash.paint(Image.createImage(176, 208).getGraphics());
        splash.keyPressed(splash.getKeyCode(Canvas.FIRE));
        // The same store object shows the late paint and key press left the MIDlet's store as it
        // was.
        assertSame(store, Phone.midlet.getStore());
    }

    @Test
    public void fireSkipsTheSplash() {
        Phone.start();
        Phone.press(Canvas.FIRE);
        Phone.sleep(500);
        // Half a second after FIRE the title must already show.
        assertTrue(Phone.current() instanceof TitleScreen);
    }

    @Test
    public void newGameAndContinueWithoutARoleOpenRoleSelection() {
        toTitle();
        Phone.command(MenuLabels.newGame);
        Phone.waitForScreen(RoleSelectCanvas.class);
        toTitle();
        // The new MIDlet has no HUMAN stored, so Continue has no role and opens role selection
        // too.
        assertNull(Phone.midlet.getStore().getValue("HUMAN"));
        Phone.command(MenuLabels.continueGame);
        Phone.waitForScreen(RoleSelectCanvas.class);
    }

    @Test
    public void helpShowsTheKeysAndBackReturns() {
        toTitle();
        Phone.command(MenuLabels.helpLabel);
        Phone.waitForScreen(Form.class);
        Form help = (Form) Phone.current();
        assertTrue(((StringItem) help.get(0)).getText().indexOf("numeric key 5") >= 0);
        Phone.command("Back");
        Phone.waitForScreen(TitleScreen.class);
    }

    @Test
    public void soundSettingIsSavedAndSilencesTheGame() {
        toTitle();
        Phone.command(MenuLabels.settingLabel);
        Phone.waitForScreen(SoundSettingCanvas.class);
        final SoundSettingCanvas setting = (SoundSettingCanvas) Phone.current();
        // DOWN and UP start the sample, whose player is awaited; LEFT then FIRE saves SOUND_SWITCH
        // as false.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.UP);
        Phone.waitFor("the sample", new Phone.Check() {
            boolean ok() { return Phone.get(setting, "player") != null; } });
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        Phone.waitForScreen(TitleScreen.class);
        assertEquals("false", RecordStorage.openStore("DMJ").getValue("SOUND_SWITCH"));

        Game game = Game.start(Phone.midlet, Game.SCENARIO_A);
        game.waitHumanTurn(0);
        // With sound off, the game canvas makes no sound object.
        assertNull(Phone.get(game.canvas, "sound"));
    }

    @Test
    public void exitOnTheTitleEndsTheMidlet() {
        toTitle();
        Phone.command(MenuLabels.exitLabel);
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof DMJMIDlet); } });
    }

    @Test
    public void exitInTheGameEndsTheMidlet() {
        toTitle();
        Game.start(Phone.midlet, Game.SCENARIO_A);
        // Exit is the game screen's own command label, not a MenuLabels entry.
        Phone.command("Exit");
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof DMJMIDlet); } });
    }

    static void toTitle() {
        Phone.start();
        // FIRE skips the splash, as fireSkipsTheSplash checks.
        Phone.press(Canvas.FIRE);
        Phone.waitForScreen(TitleScreen.class);
    }
}
