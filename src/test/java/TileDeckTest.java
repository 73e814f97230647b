/*
 * Checks TileDeck alone: the 136 tiles of the wall, the ends that deals, draws and replacements
 * take from, and how indicators near the dead wall's end become dora.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** The wall: its tiles, where deals, draws and replacements come from, and the dora indicators. */
public class TileDeckTest {

    @Test
    public void wallHoldsFourOfEachTileShuffled() {
        TileDeck deck = new TileDeck();
        int[] count = new int[38];
        byte[] order = new byte[TileDeck.TILE_COUNT];
        for (short i = 0; i < TileDeck.TILE_COUNT; i++) {
            order[i] = deck.getTileAt(i);
            count[order[i]]++;
        }
        // Codes 1 to 37 skip the multiples of ten, leaving 34 kinds of four each.
        for (int t = 1; t < 38; t++) assertEquals("tile " + t, t % 10 == 0 ? 0 : 4, count[t]);
        deck.shuffle();
        byte[] again = new byte[TileDeck.TILE_COUNT];
        for (short i = 0; i < TileDeck.TILE_COUNT; i++) again[i] = deck.getTileAt(i);
        assertFalse(Arrays.equals(order, again));
    }

    @Test
    public void dealsAndDrawsComeFromOneEndReplacementsFromTheOther() {
        TileDeck deck = new TileDeck();
        byte[] four = deck.drawFourTiles();
        for (short i = 0; i < 4; i++) assertEquals(deck.getTileAt(i), four[i]);
        assertEquals(deck.getTileAt((short) 4), deck.drawFourTiles()[0]);
        assertEquals(deck.getTileAt((short) 8), deck.drawTile());
        // Replacements count down from 135 while deals and draws count up from 0; a shuffle resets
        // both.
        assertEquals(deck.getTileAt((short) 135), deck.drawReplacementTile());
        assertEquals(deck.getTileAt((short) 134), deck.drawReplacementTile());
        assertEquals(2, deck.getReplacementCount());
        deck.shuffle();
        assertEquals(0, deck.getReplacementCount());
        assertEquals(deck.getTileAt((short) 0), deck.drawTile());
    }

    @Test
    public void doraIndicatorsPointAtTheNextTileOfTheirGroup() {
        TileDeck deck = new TileDeck();
        byte[] tiles = (byte[]) Phone.get(deck, "tiles");
        // Each pair is an indicator and its dora, the next tile of its group, with 9 back to 1, N
        // back to E and the white dragon back to red.
        byte[][] indicatorAndDora = {{5, 6}, {9, 1}, {19, 11}, {29, 21}, {33, 34}, {34, 31}, {35, 36}, {37, 35}};
        for (int i = 0; i < indicatorAndDora.length; i++) {
            tiles[131] = indicatorAndDora[i][0];
            assertEquals("[" + indicatorAndDora[i][1] + "]", deck.getDoraTiles(false).toString());
        }
        tiles[131] = 1;
        tiles[130] = 11;
        tiles[129] = 21;
        tiles[128] = 31;
        // true also reads the tile one place below each indicator, so 130 adds 12; after one
        // replacement the indicators are at 131 and 129.
        assertEquals("[2, 12]", deck.getDoraTiles(true).toString());
        deck.drawReplacementTile();
        assertEquals("[2, 22]", deck.getDoraTiles(false).toString());
        assertEquals("[2, 12, 22, 32]", deck.getDoraTiles(true).toString());
    }
}
