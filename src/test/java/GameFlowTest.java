/*
 * Drives whole rounds through the emulated phone: each test arranges the wall with Game.start,
 * presses keys as a player would, waits on screen states and pond sizes, then reads hands, melds,
 * ponds and dora from the game's objects. Tiles read as suit times ten plus rank for m, p and s,
 * and 31 to 37 for E S W N R G H, so 25 is 5s and 19 is 9p. The game runs on its own timers, so
 * tests wait instead of asserting at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Jobs 4 to 9 and 13: the deal, both sides' turns, claims, kongs and the exhaustive draw. */
public class GameFlowTest {

    /**
     * Runs before every test, so each starts at the title screen of a newly started MIDlet.
     */
    @Before
    public void startPhone() {
        TitleMenuTest.toTitle();
    }

    @Test
    public void dealGivesFourFourFourOneAndTheDora() {
        int threads = Thread.getAllStackTraces().size();
        // The dead wall leaves 135 to 132 open and puts 5m at 131, the indicator, so the dora is
        // the next tile, 6.
        Game game = Game.start(Phone.midlet, new String[] {"123m 456p 789s EE WN", "456m 11p 234s SSS GH", "9p 9m",
            ". . . . 5m"});
        game.waitHumanTurn(0);
        assertEquals("1 2 3 14 15 16 27 28 29 31 31 33 34", Game.hand(game.human()));
        assertEquals("4 5 6 11 11 22 23 24 32 32 32 36 37", Game.hand(game.computer()));
        // 19 is 9p, the first live draw at wall position 26, which the human takes on the first
        // turn.
        assertEquals(19, game.human().getTargetTile());
        assertEquals("[6]", game.table().getDoraTiles(false).toString());
        assertEquals(0, game.table().getCurrentSeat());
        assertNotNull(Phone.get(game.canvas, "sound"));
        // Each deal step stops the timer that ran it, so the deal leaves no thread per step.
        assertTrue(Thread.getAllStackTraces().size() <= threads + 2);
    }

    @Test
    public void humanDiscardsTheRaisedTileAndTheComputerItsChoice() {
        Game game = Game.start(Phone.midlet, Game.SCENARIO_A);
        game.waitHumanTurn(0);
        // LEFT moves the raised tile from the draw to the rightmost hand tile, N (34); FIRE throws
        // it and the drawn 19 joins the sorted hand.
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        game.waitHistory(game.human(), 1);
        assertEquals("34", Game.pond(game.human()));
        assertEquals("1 2 3 14 15 16 19 27 28 29 31 31 33", Game.hand(game.human()));

        // The computer draws 9m and throws the white dragon that chooseDiscard leaves over.
        game.waitHistory(game.computer(), 1);
        assertEquals("37", Game.pond(game.computer()));
        assertEquals("4 5 6 9 11 11 22 23 24 32 32 32 36", Game.hand(game.computer()));
        game.waitHumanTurn(1);
    }

    /** The computer throws 5s, which the human can chow or pong. */
    static final String[] CLAIMABLE = {"123m 456p 4556s EE N", "123m 123p 123s 5s SSS", "9p 9m", "7p"};

    /** Deals the scenario, discards the human's draw and waits for the claim blink. */
    static Game claimOffered(String[] scenario) {
        Game game = Game.start(Phone.midlet, scenario);
        game.waitHumanTurn(0);
        // FIRE throws the drawn 9p; the computer then draws 9m from position 27 and throws 5s,
        // which the human's 4s, 5s, 5s and 6s can claim.
        Phone.press(Canvas.FIRE);
        game.waitState(17);
        return game;
    }

    @Test
    public void humanClaimsAPongAfterCyclingTheOptions() {
        Game game = claimOffered(CLAIMABLE);
        assertEquals("25", Game.pond(game.computer()));
        // UP opens the options (state 19); the first is type 5, the chow 4-5-6s with the thrown 5s
        // in the middle.
        Phone.press(Canvas.UP);
        game.waitState(19);
        assertEquals(5, game.human().firstMove().getType());
        // RIGHT steps to the next option and DOWN closes the list; reopening shows type 7, so the
        // choice is kept while the list is closed.
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.DOWN);
        game.waitState(17);
        Phone.press(Canvas.UP);
        game.waitState(19);
        assertEquals(7, game.human().firstMove().getType());
        Phone.press(Canvas.FIRE);
        game.waitState(5);
        game.waitHistory(game.computer(), 0);
        // The pong takes both 5s from the hand and the 5s from the computer's pond, leaving ten
        // hand tiles with N held apart as the tile to throw.
        assertEquals(1, game.human().getMeldCount());
        assertEquals(7, game.human().getMeld((byte) 0).getType());
        assertEquals(25, game.human().getMeld((byte) 0).getValue());
        assertEquals(0, game.computer().getHistorySize());
        assertEquals("1 2 3 14 15 16 24 26 31 31", Game.hand(game.human()));

        Phone.press(Canvas.FIRE);
        game.waitHistory(game.human(), 2);
        assertEquals("19 34", Game.pond(game.human()));
    }

    @Test
    public void fireWhileBlinkingPassesTheClaim() {
        Game game = claimOffered(CLAIMABLE);
        Phone.press(Canvas.FIRE);
        game.waitHumanTurn(1);
        // Passing makes no meld and leaves 5s in the pond; the human then draws wall[28], the live
        // tile after positions 26 and 27.
        assertEquals(0, game.human().getMeldCount());
        assertEquals("25", Game.pond(game.computer()));
        assertEquals(game.wall[28], game.human().getTargetTile());
    }

    @Test
    public void humanKongOnADiscardDrawsTheReplacementTile() {
        // Three 5s give a pong and a kong on the thrown 5s; RIGHT selects the kong, and the 7p at
        // 135 becomes its replacement tile, 17.
        Game game = claimOffered(new String[] {"123m 456p 5556s EE N", CLAIMABLE[1], "9p 9m", "7p"});
        Phone.press(Canvas.UP);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the kong", new Phone.Check() { boolean ok() { return game.human().getMeldCount() == 1; } });
        game.waitState(5);
        Phone.waitFor("the replacement tile", new Phone.Check() { boolean ok() { return game.human().getTargetTile() == 17; } });
        assertEquals(9, game.human().getMeld((byte) 0).getType());
        assertEquals(1, game.table().getReplacementCount());
    }

    @Test
    public void computerPongsTheHumansDiscardThenDiscards() {
        // The computer holds two 9p, so it pongs the human's thrown 9p, emptying the human's pond,
        // and throws W (33).
        final Game game = Game.start(Phone.midlet, new String[] {"123m 456p 789s EE WN", "123m 123p 99p 123s SW", "9p", ""});
        game.waitHumanTurn(0);
        Phone.press(Canvas.FIRE);
        game.waitHistory(game.computer(), 1);
        assertEquals(7, game.computer().getMeld((byte) 0).getType());
        assertEquals(19, game.computer().getMeld((byte) 0).getValue());
        assertEquals(0, game.human().getHistorySize());
        assertEquals("33", Game.pond(game.computer()));
        game.waitHumanTurn(0);
    }

    @Test
    public void computerKongOnTheHumansDiscardDrawsTheReplacementTile() {
        // Three 9p offer the computer both pong and kong; the 3s at 135 is its replacement and
        // joins its 1s 2s into a run.
        final Game game = Game.start(Phone.midlet, new String[] {"123m 456p 789s EE WN", "123m 123p 999p 12s SW", "9p", "3s"});
        game.waitHumanTurn(0);
        Phone.press(Canvas.FIRE);
        game.waitHistory(game.human(), 1);
        Phone.sleep(100);
        // The computer takes its first offer; put the kong before the pong.
        game.computer().rotateMovesForward();
        assertEquals(9, game.computer().firstMove().getType());
        game.waitHistory(game.computer(), 1);
        assertEquals(9, game.computer().getMeld((byte) 0).getType());
        assertEquals("33", Game.pond(game.computer()));
        assertEquals("1 2 3 11 12 13 21 22 23 32", Game.hand(game.computer()));
        assertEquals(1, game.table().getReplacementCount());
    }

    @Test
    public void kongOnOwnTurnDrawsFromTheDeadWallAndAddsADora() {
        // The drawn E is the human's fourth, so the own-turn offer (state 14) opens; 7p at 135 is
        // the replacement, 5m at 131 and 1s at 129 the indicators.
        final Game game = Game.start(Phone.midlet, new String[] {"123m 456p 789s EEE N", "456m 11p 234s SSS GH", "E",
            "7p . . . 5m . 1s"});
        game.waitState(14);
        Phone.press(Canvas.UP);
        game.waitState(15);
        Phone.press(Canvas.DOWN);
        game.waitState(14);
        Phone.press(Canvas.UP);
        game.waitState(15);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the kong", new Phone.Check() { boolean ok() { return game.human().getMeldCount() == 1; } });
        game.waitState(5);
        // The replacement tile is drawn just after the meld is made.
        Phone.waitFor("the replacement tile", new Phone.Check() { boolean ok() { return game.human().getTargetTile() == 17; } });
        assertEquals(8, game.human().getMeld((byte) 0).getType());
        assertEquals(31, game.human().getMeld((byte) 0).getValue());
        // The kong adds the indicator two places below the first: 5m at 131 gives 6, 1s at 129
        // gives 22.
        assertEquals("[6, 22]", game.table().getDoraTiles(false).toString());
        assertEquals("1 2 3 14 15 16 27 28 29 34", Game.hand(game.human()));
    }

    @Test
    public void twentyDiscardsInAPondDrawTheRound() {
        Game game = Game.start(Phone.midlet, Game.SCENARIO_A);
        game.waitHumanTurn(0);
        HandAnalyzer computer = game.computer();
        // Twenty discards go straight into the computer's pond, so the human's next throw reaches
        // the drawn round (state 10) without twenty turns of play.
        for (int i = 0; i < 20; i++) {
            computer.setTargetTile((byte) 9);
            computer.discard();
        }
        Phone.press(Canvas.FIRE);
        game.waitState(10);
        Phone.press(Canvas.FIRE);
        game.waitNewRound();
        // In the new round the pond is empty and the human stays banker in seat 0, not in riichi.
        assertEquals(0, game.computer().getHistorySize());
        assertTrue(game.players()[0].isHuman() && game.players()[0].isBanker());
        assertFalse(game.human().isRiichi());
    }
}
