import java.util.Vector;

/**
 * Test helper: starts a game of DMJMIDlet as role selection does, with
 * the wall arranged before the deal, and reads what the game shows.
 * A wall is given as the human's 13 tiles, the computer's 13, the live
 * draws after the deal, and the dead wall from its end (135, 134, ...);
 * the rest is filled with the remaining tiles in order.
 */
public class Game {
    /** Scenario A: no claims; the computer keeps its sets and throws the white dragon. */
    static final String[] SCENARIO_A = {"123m 456p 789s EE WN", "456m 11p 234s SSS GH", "9p 9m", ""};

    final MahjongCanvas canvas;
    final byte[] wall;

    Game(MahjongCanvas canvas) {
        this(canvas, null);
    }

    private Game(MahjongCanvas canvas, byte[] wall) {
        this.canvas = canvas;
        this.wall = wall;
    }

    static Game start(DMJMIDlet midlet, String[] scenario) {
        RecordStorage store = midlet.getStore();
        // Sets the roles that role selection would store, human 0 and computer 1; a role already
        // stored is kept.
        if (store.getValue("HUMAN") == null) {
            store.putValue("HUMAN", "0");
            store.putValue("HANDHELD", "1");
            store.save();
        }
        midlet.startNewGame();
        Phone.waitForScreen(MahjongCanvas.class);
        // The game screen has to be up before its table exists to be read.
        Game game = new Game((MahjongCanvas) Phone.current(), wall(scenario));
        byte[] tiles = (byte[]) Phone.get(Phone.get(game.canvas, "table"), "tiles");
        // This overwrites the table's own array in place, so the deal draws from the arranged
        // wall; the copy must land before the deal takes its first tiles.
        System.arraycopy(game.wall, 0, tiles, 0, tiles.length);
        return game;
    }

    static byte[] wall(String[] scenario) {
        byte[] wall = new byte[TileDeck.TILE_COUNT];
        int[] left = new int[38];
        // Left is indexed by tile code: m is 1-9, p 11-19, s 21-29 and honours 31-37, so codes 10,
        // 20 and 30 hold no tiles and the other 34 codes hold four each, 136 in all.
        for (int t = 1; t < 38; t++) left[t] = t % 10 == 0 ? 0 : 4;
        // The deal takes fours in turn, human first: human 0-3, computer 4-7 and so on, then one
        // tile each, at 24 for the human and 25 for the computer.
        int[] humanAt = {0, 1, 2, 3, 8, 9, 10, 11, 16, 17, 18, 19, 24};
        place(wall, left, humanAt, tiles(scenario[0]), 1);
        int[] computerAt = new int[13];
        // The computer sits four places after the human in each block, but its single thirteenth
        // tile is at 25, one after the human's 24.
        for (int i = 0; i < 13; i++) computerAt[i] = humanAt[i] + (i == 12 ? 1 : 4);
        place(wall, left, computerAt, tiles(scenario[1]), 1);
        byte[] draws = tiles(scenario[2]);
        // Live draws run on from 26: the human's first draw, then 27 for the computer, 28 for the
        // human.
        place(wall, left, new int[] {26}, draws, 1);
        byte[] dead = tiles(scenario[3]);
        // The dead wall fills backwards from 135, so ". . . . 5m" puts 5m at 131.
        place(wall, left, new int[] {135}, dead, -1);
        // Every place still 0 gets the lowest tile code with copies left. This relies on left
        // holding exactly as many tiles as there are open places.
        int t = 1;
        for (int i = 0; i < wall.length; i++) {
            if (wall[i] != 0) continue;
            while (left[t] == 0) t++;
            wall[i] = (byte) t;
            left[t]--;
        }
        return wall;
    }

    /** Places tiles at the given positions, the last one stepping on by step. */
    private static void place(byte[] wall, int[] left, int[] at, byte[] tiles, int step) {
        for (int i = 0; i < tiles.length; i++) {
            // Tiles past the end of at keep stepping from its last place; with {135} and step -1
            // the third tile lands at 133.
            int pos = i < at.length ? at[i] : at[at.length - 1] + step * (i - at.length + 1);
            // A "." still uses up its place, which stays 0 for the fill in wall().
            if (tiles[i] == 0) continue;
            // Left is shared by all four parts, so a tile given five times anywhere in the
            // scenario is refused.
            if (--left[tiles[i]] < 0) throw new IllegalArgumentException("a fifth " + tiles[i]);
            wall[pos] = tiles[i];
        }
    }

    /** "123m 456p 789s EE" to tiles; honours E S W N, dragons R G H; "." leaves a place open. */
    static byte[] tiles(String text) {
        Vector out = new Vector();
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The suit letter comes after its digits, so "456p" gives 1*10 plus 4, 5 and 6, which
            // is 14 15 16.
            int suit = "mps".indexOf(c);
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (suit >= 0) {
                for (int d = 0; d < digits.length(); d++)
                    out.addElement(new Byte((byte) (suit * 10 + digits.charAt(d) - '0')));
                digits.setLength(0);
            } else if ("ESWNRGH".indexOf(c) >= 0) {
                // E S W N R G H become 31 to 37, in that order.
                out.addElement(new Byte((byte) (31 + "ESWNRGH".indexOf(c))));
            } else if (c == '.') {
                // 0 marks a place that wall() fills with a leftover tile.
                out.addElement(new Byte((byte) 0));
            }
        }
        byte[] result = new byte[out.size()];
        for (int i = 0; i < result.length; i++) result[i] = ((Byte) out.elementAt(i)).byteValue();
        return result;
    }

    byte state() {
        return ((Byte) Phone.get(canvas, "screenState")).byteValue();
    }

    HandAnalyzer[] players() {
        return (HandAnalyzer[]) Phone.get(canvas, "players");
    }

    HandAnalyzer human() {
        HandAnalyzer[] players = players();
        // Either index may hold the human, depending on the roles chosen.
        return players[0].isHuman() ? players[0] : players[1];
    }

    HandAnalyzer computer() {
        HandAnalyzer[] players = players();
        return players[0].isHuman() ? players[1] : players[0];
    }

    TileDeck table() {
        return (TileDeck) Phone.get(canvas, "table");
    }

    /** Waits for the screen state, then for the game to finish entering it, as a player's key would. */
    void waitState(final int state) {
        Phone.waitFor("screen state " + state, new Phone.Check() { boolean ok() { return state() == state; } });
        // The state changes before the game has finished entering it, so a key sent at once could
        // be lost.
        Phone.sleep(50);
    }

    /** Waits for the score screen to show the points moved. */
    void waitScore() {
        waitState(13);
        // This completes only when the computer's points differ from 50000.
        Phone.waitFor("the points to move", new Phone.Check() { boolean ok() { return computer().getPoints() != 50000; } });
        Phone.sleep(300);
    }

    /** Waits for the next round to be dealt. */
    void waitNewRound() {
        waitState(1);
        // States 4 and above come once the deal has started.
        Phone.waitFor("the deal", new Phone.Check() { boolean ok() { return state() >= 4; } });
    }

    /** Waits for the human's turn: a drawn tile and the game waiting for keys. */
    void waitHumanTurn(final int historySize) {
        Phone.waitFor("the human's turn", new Phone.Check() {
            boolean ok() {
                // Matching the pond size tells this turn apart from an earlier turn that shows the
                // same state 5.
                return state() == 5 && players()[turn()] == human() && human().isClaimed()
                        && human().getHistorySize() == historySize;
            }
        });
    }

    int turn() {
        // The parity of turnCount indexes players, so it names the player whose turn it is.
        return ((Byte) Phone.get(canvas, "turnCount")).byteValue() % 2;
    }

    void waitHistory(final HandAnalyzer hand, final int size) {
        Phone.waitFor("a pond of " + size, new Phone.Check() { boolean ok() { return hand.getHistorySize() == size; } });
    }

    static String hand(HandAnalyzer hand) {
        StringBuffer out = new StringBuffer();
        // The hand prints as tile codes; "123m 4p" shows as "1 2 3 14".
        for (byte i = 0; i < hand.getHandSize(); i++) out.append(hand.getTile(i)).append(' ');
        return out.toString().trim();
    }

    static String pond(HandAnalyzer hand) {
        StringBuffer out = new StringBuffer();
        for (byte i = 0; i < hand.getHistorySize(); i++) out.append(hand.getHistory(i)).append(' ');
        return out.toString().trim();
    }
}
