/*
 * Tests the hand rules of HandAnalyzer alone, with no emulator: hands are built from the same tile
 * text as the game tests and sorted, then asked whether they win, wait or can claim, which yaku
 * hold and how many dora they carry. A won hand is one whose last tile, given through
 * setTargetTile, completes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The hand rules the jobs rest on: complete hands, waits, claims, yaku and dora counts. */
public class HandAnalyzerTest {

    static HandAnalyzer hand(String tiles) {
        HandAnalyzer hand = new HandAnalyzer((byte) 0);
        hand.addTiles(Game.tiles(tiles));
        hand.sortHand();
        return hand;
    }

    /** A hand completed by its last tile, as setTargetTile splits it. */
    static HandAnalyzer won(String tiles, String last) {
        HandAnalyzer hand = hand(tiles);
        // setTargetTile must return true, so only hands the last tile completes reach the yaku
        // checks.
        assertTrue(tiles + " + " + last, hand.setTargetTile(Game.tiles(last)[0]));
        return hand;
    }

    @Test
    public void completeHandsAreFourSetsAndAPairOrSevenPairs() {
        // The fourteenth tile goes to checkWin apart from the thirteen held: 34 pairs the lone N,
        // while 33 leaves it single.
        assertTrue(hand("123m 456p 789s EEE N").checkWin((byte) 34));
        assertTrue(hand("111m 345m 55p 777s 99s").checkWin((byte) 29));
        assertTrue(hand("11m 33m 55p 77p 99s EE N").checkWin((byte) 34));
        assertFalse(hand("123m 456p 789s EEE N").checkWin((byte) 33));
        // 1p cannot finish 89m, which waits on 7m, and honours never run, so S W N is no set.
        assertFalse(hand("89m 123p 456p 789s 11s").checkWin((byte) 11));
        assertFalse(hand("123m 456p 789s SWN E").checkWin((byte) 31));
    }

    @Test
    public void oneTileWaits() {
        // Covered: a two-sided 23s, an edge 89s, a single E, two pairs, and six pairs with a
        // single; the false cases hold a 25s gap, 9m and 1p of different suits, and S W.
        assertTrue(hand("123m 456p 23s 789s EE").isReady());
        assertTrue(hand("123m 456p 89s 456s EE").isReady());
        assertTrue(hand("123m 456p 234s 789s E").isReady());
        assertTrue(hand("123m 456p 234s EE NN").isReady());
        assertTrue(hand("11m 33m 44p 66p 22s 77s E").isReady());
        assertFalse(hand("123m 456p 25s 789s EE").isReady());
        assertFalse(hand("123m 456p 9m 1p 789s EE").isReady());
        assertFalse(hand("123m 456p 789s EE SW").isReady());
    }

    @Test
    public void claimsOfferedForADiscard() {
        // For 5m the moves come as type 4, 5 and 6, the chows with the discard lowest (67m),
        // middle (4m 6m) and highest (34m), then 7, the pong of 55m.
        HandAnalyzer hand = hand("34m 67m 55m");
        assertTrue(hand.hasMovesWith((byte) 5));
        assertEquals("4 5 6 7", types(hand));
        hand = hand("23m 78m 1p");
        hand.hasMovesWith((byte) 1);
        assertEquals("4", types(hand));
        hand.hasMovesWith((byte) 9);
        assertEquals("6", types(hand));
        // One 1p is no pair, and chows neither cross suits nor take honours, so neither hand gets
        // a move.
        assertFalse(hand("89m 1p").hasMovesWith((byte) 11));
        assertFalse(hand("SW 12m").hasMovesWith((byte) 31));
        hand = hand("EEE");
        hand.hasMovesWith((byte) 31);
        // Three E give the pong (7) and the kong on a discard (9).
        assertEquals("7 9", types(hand));
    }

    @Test
    public void kongsOnOwnTurn() {
        HandAnalyzer drawn = hand("EEE 123m");
        drawn.setTargetTile((byte) 31);
        assertTrue(drawn.collectMoves());
        // Own-turn kong types: 0 when the draw is the fourth of a held triplet, 2 when all four
        // are already held, 1 when the draw joins an open pong.
        assertEquals(0, drawn.firstMove().getType());

        HandAnalyzer held = hand("EEEE 12m");
        held.setTargetTile((byte) 9);
        assertTrue(held.collectMoves());
        assertEquals(2, held.firstMove().getType());

        HandAnalyzer pong = hand("EE 123m 9m");
        pong.setTargetTile((byte) 31);
        // The pong is made with the drawn E and a tile thrown, so the fourth E drawn next can join
        // the open pong.
        pong.applyMove(new KeywordToken((byte) 7, (byte) 31));
        pong.discard();
        pong.setTargetTile((byte) 31);
        assertTrue(pong.collectMoves());
        assertEquals(1, pong.firstMove().getType());
        assertFalse(pong.isConcealed());

        // Without a target tile there is no move, even with three E held.
        assertFalse(hand("EEE 123m").collectMoves());
    }

    @Test
    public void simpleYaku() {
        // All runs, a 99p pair and a two-sided 34s wait; a 555s triplet in place of a run fails.
        HandAnalyzer pinfu = won("234m 456p 678s 34s 99p", "5s");
        assertTrue(pinfu.isChowsWithPair());
        assertFalse(pinfu.isOutsideHand());
        assertFalse(won("234m 456p 678s 555s 9p", "9p").isChowsWithPair());
        assertTrue(won("234m 456p 678s 345s 8p", "8p").isAllSimples());
        assertFalse(won("234m 456p 678s 345s 9p", "9p").isAllSimples());
        // 223344m reads as 234m twice; the straight needs 1 to 9 in one suit, not spread over m
        // and p.
        assertTrue(won("223344m 456p 678s 8p", "8p").hasTwinSequences());
        assertTrue(won("123456789m 456p 8p", "8p").isPureStraight());
        assertFalse(won("123456m 789p 456p 8p", "8p").isPureStraight());
    }

    @Test
    public void terminalAndHonourYaku() {
        // Each set and the 99m pair hold a terminal or honour; the E triplet keeps it from the
        // pure form, which 111s 999s and 1p pass.
        HandAnalyzer chanta = won("123m 789p 111s EEE 9m", "9m");
        assertTrue(chanta.isOutsideHand());
        assertFalse(chanta.isPureOutsideHand());
        assertTrue(chanta.hasWindOrDragon((byte) 0));
        assertFalse(chanta.hasWindOrDragon((byte) 1));
        assertTrue(won("123m 789p 111s 999s 1p", "1p").isPureOutsideHand());
        assertFalse(won("123m 789p 555s 999s 1p", "1p").isOutsideHand());
        assertTrue(won("RRR GGG HH 123m 99p", "H").isBigThreeDragons());
        // Won on 9p, the white dragons stay a pair, so only two dragon triplets count and big
        // three fails.
        HandAnalyzer small = won("RRR GGG HH 123m 99p", "9p");
        assertTrue(small.hasTwoDragonTriplets());
        assertTrue(small.hasRedDragon() && small.hasGreenDragon());
        assertFalse(small.hasWhiteDragon() || small.isBigThreeDragons());
    }

    @Test
    public void setAndSuitYaku() {
        HandAnalyzer toitoi = won("111m 333p 555s 777s 9m", "9m");
        assertTrue(toitoi.isAllTriplets());
        // Four triplets fail the three-concealed-triplets check, while three triplets with a run
        // pass it.
        assertFalse(toitoi.hasThreeConcealedTriplets());
        assertTrue(won("111m 333p 555s 678s 9m", "9m").hasThreeConcealedTriplets());
        HandAnalyzer pairs = won("11m 33m 55p 77p 99s EE N", "N");
        assertTrue(pairs.isAllPairs());
        assertFalse(pairs.isAllTriplets());
        HandAnalyzer honitsu = won("123m 456m 789m EEE 9m", "9m");
        assertTrue(honitsu.isSameSuitOrHonor());
        assertFalse(honitsu.isFullFlush());
        assertTrue(won("123m 456m 789m 111m 9m", "9m").isFullFlush());
        assertFalse(won("123m 456m 789p 111m 9m", "9m").isSameSuitOrHonor());
    }

    @Test
    public void doraCountsEveryCopyHeld() {
        HandAnalyzer hand = hand("55m 123p EEE");
        Vector dora = new Vector();
        dora.addElement(new Byte((byte) 5));
        dora.addElement(new Byte((byte) 31));
        dora.addElement(new Byte((byte) 9));
        // Each dora entry counts every held copy: 5m twice, E three times, 9m none, five in all.
        hand.countDora(dora);
        assertEquals(5, hand.getDoraCount());
    }

    static String types(HandAnalyzer hand) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < hand.getMoveCount(); i++) {
            out.append(hand.firstMove().getType()).append(' ');
            hand.rotateMovesForward();
        }
        return out.toString().trim();
    }
}
