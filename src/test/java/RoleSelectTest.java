/*
 * Walks the role selection screen with the arrow keys, checking the cursor after each press, then
 * locks a role and checks what is stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: role selection, from New Game to the game screen. */
public class RoleSelectTest {

    @Test
    public void frameMovesFireLocksAndTheComputerPicksAnotherRole() {
        TitleMenuTest.toTitle();
        Phone.command(MenuLabels.newGame);
        Phone.waitForScreen(RoleSelectCanvas.class);
        RoleSelectCanvas roles = (RoleSelectCanvas) Phone.current();
        // Left and right wrap within a row of three (3 to 5, 2 to 0); up and down move by three.
        int[] actions = {Canvas.RIGHT, Canvas.DOWN, Canvas.LEFT, Canvas.LEFT, Canvas.UP, Canvas.RIGHT};
        int[] cursors = {1, 4, 3, 5, 2, 0};
        for (int i = 0; i < actions.length; i++) {
            Phone.press(actions[i]);
            Phone.sleep(50);
            assertEquals(cursors[i], roles.getCursor());
        }
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.RIGHT);
        Phone.waitForScreen(MahjongCanvas.class);
        RecordStorage saved = RecordStorage.openStore("DMJ");
        assertEquals("2", saved.getValue("HUMAN"));
        int computer = Integer.parseInt(saved.getValue("HANDHELD"));
        // The computer's stored role must differ from the human's and match what the screen
        // reports.
        assertNotEquals(2, computer);
        assertEquals(computer, roles.getOpponent());
    }
}
