/*
 * Drives the game end to end through the phone stub to check riichi, wins, the score screen, the
 * next round and Continue. Each test builds a Game from four scripted strings with Game.start,
 * presses keys with Phone.press and, after each press, waits for a canvas state, a discard count,
 * the score or a new round before asserting. The midlet and its "DMJ" record store are shared by
 * all tests, so startPhone returns to the title before each one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Jobs 10, 11, 12 and 14: riichi, wins, the score screen, the next round and Continue. */
public class WinAndScoreTest {

    @Before
    public void startPhone() {
        // Every test starts from the same title screen, whatever screen the last test left open.
        TitleMenuTest.toTitle();
    }

    @Test
    public void riichiLocksTheHandAndItsWinCountsAFanAndTheUnderDora() {
        final Game game = Game.start(Phone.midlet, new String[] {"123m 456p 2789s EE N", "456m 11p 678s SSS GH",
            "3s 9m 9m G 4s", ". . . . 3p 1s"});
        game.waitHumanTurn(0);
        // UP makes the human pending and DOWN clears it, so this checks that the choice can be
        // backed out before it is committed with UP, LEFT and FIRE.
        Phone.press(Canvas.UP);
        game.waitState(9);
        assertTrue(game.human().isPending());
        Phone.press(Canvas.DOWN);
        game.waitState(5);
        assertFalse(game.human().isPending());
        Phone.press(Canvas.UP);
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        // Waiting for one history entry keeps the pond from being read before the discard lands.
        game.waitHistory(game.human(), 1);
        assertEquals("34", Game.pond(game.human()));
        assertTrue(game.human().isRiichi());
        assertFalse(game.human().isPending());

        // The next draw goes by itself; the one after completes the hand.
        game.waitHistory(game.human(), 2);
        // The second discard is the drawn 9, which the locked hand throws without a key press.
        assertEquals("34 9", Game.pond(game.human()));
        game.waitState(6);
        Phone.press(Canvas.FIRE);
        game.waitState(12);
        Phone.press(Canvas.FIRE);
        game.waitState(13);
        // Self-draw, all chows, concealed, riichi; 4p dora and 2s under-dora.
        assertEquals(4, ((Byte) Phone.get(game.canvas, "fanCount")).byteValue());
        assertEquals(2, game.human().getDoraCount());
    }

    @Test
    public void bankersFirstDrawWinShowsThePictureThenTheScoreAndTheNextRound() {
        final Game game = Game.start(Phone.midlet, new String[] {"123m 456p 23789s EE", "456m 11p 234s SSS GH", "4s", ""});
        game.waitState(6);
        Phone.press(Canvas.FIRE);
        game.waitState(12);
        Phone.press(Canvas.FIRE);
        game.waitState(25);
        game.waitScore();
        final int points = game.human().getPoints();
        // The two players' points must still sum to 100000 after the win, and the human, as
        // winner, holds the larger share.
        assertEquals(100000, points + game.computer().getPoints());
        assertTrue(points > 50000);

        Phone.press(Canvas.FIRE);
        game.waitNewRound();
        // A new round starts with an empty history for the computer.
        assertEquals(0, game.computer().getHistorySize());
        assertTrue(game.players()[0].isHuman() && game.players()[0].isBanker());
        // The human's points are saved as a decimal string, so 57000 would be stored as "57000".
        assertEquals("" + points, RecordStorage.openStore("DMJ").getValue("HUMAN_POINT"));
    }

    /** The computer waits on 6p or 9p with a concealed hand of chows and terminals. */
    static final String[] COMPUTER_RON = {"123m 456p 789s EE WN", "123m 123p 123s 78p 99s", "9p", ". . . . W"};

    @Test
    public void computerWinsOnTheHumansDiscardAndBecomesTheBanker() {
        final Game game = Game.start(Phone.midlet, COMPUTER_RON);
        game.waitHumanTurn(0);
        Phone.press(Canvas.FIRE);
        game.waitState(12);
        Phone.press(Canvas.FIRE);
        game.waitScore();
        // Painting the score screen again moves no more points.
        game.canvas.repaint();
        game.canvas.serviceRepaints();
        // Concealed, all chows, every set with a terminal, no honours: 6 fan, no dora.
        assertEquals(6, ((Byte) Phone.get(game.canvas, "fanCount")).byteValue());
        assertEquals(42000, game.human().getPoints());
        assertEquals(58000, game.computer().getPoints());

        Phone.press(Canvas.FIRE);
        game.waitNewRound();
        RecordStorage saved = RecordStorage.openStore("DMJ");
        // Because the computer won, it is saved as banker and sits at players[0] with the current
        // seat 0.
        assertEquals("HANDHELD", saved.getValue("BANKER"));
        assertEquals("42000", saved.getValue("HUMAN_POINT"));
        assertEquals("58000", saved.getValue("HANDHELD_POINT"));
        assertFalse(game.players()[0].isHuman());
        assertTrue(game.players()[0].isBanker());
        assertFalse(game.players()[1].isBanker());
        assertEquals(0, game.table().getCurrentSeat());
    }

    @Test
    public void losingTheLastPointsReturnsToTheTitle() {
        final Game game = Game.start(Phone.midlet, COMPUTER_RON);
        game.waitHumanTurn(0);
        // The human's points are lowered before the discard, so the computer's win takes the last
        // of them and FIRE on the score screen returns to the title instead of starting a round.
        game.human().setPoints(5000);
        Phone.press(Canvas.FIRE);
        game.waitState(12);
        Phone.press(Canvas.FIRE);
        game.waitScore();
        Phone.press(Canvas.FIRE);
        Phone.waitForScreen(TitleScreen.class);
    }

    @Test
    public void continueResumesRolesWindBankerAndPoints() {
        RecordStorage store = Phone.midlet.getStore();
        store.putValue("HUMAN", "3");
        store.putValue("HANDHELD", "5");
        store.putValue("BANKER", "HANDHELD");
        store.putValue("WIND", "1");
        store.putValue("HUMAN_POINT", "42000");
        store.putValue("HANDHELD_POINT", "58000");
        // The values must be saved before Continue so that the game can read them back.
        store.save();
        Phone.command(MenuLabels.continueGame);
        Phone.waitForScreen(MahjongCanvas.class);
        Game game = new Game((MahjongCanvas) Phone.current());
        HandAnalyzer[] players = game.players();
        assertFalse(players[0].isHuman());
        assertTrue(players[0].isBanker());
        assertFalse(players[1].isBanker());
        assertEquals(58000, players[0].getPoints());
        assertEquals(42000, players[1].getPoints());
        // The stored WIND of "1" comes back as current seat 1.
        assertEquals(1, game.table().getCurrentSeat());

        // Only BANKER changes, and it is not saved; the new canvas still reads it. The banker
        // stays at players[0], so the human's 42000 now comes first.
        store.putValue("BANKER", "HUMAN");
        game = new Game(new MahjongCanvas(Phone.midlet, true));
        players = game.players();
        assertTrue(players[0].isHuman() && players[0].isBanker());
        assertEquals(42000, players[0].getPoints());
        assertEquals(58000, players[1].getPoints());
    }
}
