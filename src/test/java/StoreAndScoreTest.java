/*
 * Checks that the record store keeps values across close and reopen, and that the score screen
 * moves points from loser to winner by bands of dora count, with more for the banker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 18, the record store, and the score screen's points. */
public class StoreAndScoreTest {

    @Test
    public void storedValuesSurviveCloseAndReopen() {
        Phone.start();
        RecordStorage store = RecordStorage.openStore("DMJ");
        store.putValue("HUMAN", "4");
        store.putValue("WIND", "2");
        store.save();
        // The second save overwrites WIND, and BANKER, never written, reads as null.
        store.putValue("WIND", "3");
        store.save();
        store.close();
        RecordStorage reopened = RecordStorage.openStore("DMJ");
        assertEquals("4", reopened.getValue("HUMAN"));
        assertEquals("3", reopened.getValue("WIND"));
        assertNull(reopened.getValue("BANKER"));
    }

    @Test
    public void pointsFollowTheBandsOfDoraPlusFanAndTheBankerGetsHalfMore() throws Exception {
        Phone.start();
        RecordStorage store = Phone.midlet.getStore();
        store.putValue("HUMAN", "0");
        store.putValue("HANDHELD", "1");
        // The canvas is built directly, not shown; drawScoreboard is called on an off-screen image
        // to apply the points.
        MahjongCanvas canvas = new MahjongCanvas(Phone.midlet, false);
        HandAnalyzer[] players = (HandAnalyzer[]) Phone.get(canvas, "players");
        // One held 5m makes each 5 in the dora list count once, so n entries give a dora count of
        // n.
        players[0].addTile((byte) 5);
        Method scoreboard = MahjongCanvas.class.getDeclaredMethod("drawScoreboard", new Class[] {Graphics.class});
        scoreboard.setAccessible(true);
        Field due = MahjongCanvas.class.getDeclaredField("pointsDue");
        due.setAccessible(true);
        Graphics g = Image.createImage(176, 176).getGraphics();
        // Sampled at band edges: 5 gives 7680, 6 and 7 give 8000, then 12000, 16000, 24000 and
        // 32000; the banker gets half as much again, as 8000 to 12000.
        int[] scores = {0, 5, 6, 7, 8, 9, 10, 12, 13, 16, 17, 20};
        int[] banker = {360, 11520, 12000, 12000, 18000, 18000, 24000, 24000, 36000, 36000, 48000, 48000};
        int[] other = {240, 7680, 8000, 8000, 12000, 12000, 16000, 16000, 24000, 24000, 32000, 32000};
        for (int i = 0; i < scores.length; i++) {
            Vector dora = new Vector();
            for (int d = 0; d < scores[i]; d++) dora.addElement(new Byte((byte) 5));
            players[0].countDora(dora);
            for (int b = 0; b < 2; b++) {
                players[0].setBanker(b == 0);
                int before = players[0].getPoints();
                int loserBefore = players[1].getPoints();
                // pointsDue is set before each draw, and points are read as differences, so
                // earlier transfers in the loop do not matter.
                due.setBoolean(canvas, true);
                scoreboard.invoke(canvas, new Object[] {g});
                int expected = b == 0 ? banker[i] : other[i];
                assertEquals("score " + scores[i], expected, players[0].getPoints() - before);
                assertEquals(-expected, players[1].getPoints() - loserBefore);
            }
        }
    }
}
