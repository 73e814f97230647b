/*
 * Tracks one player's mahjong hand: the loose tiles in `hand`, one extra tile held apart in
 * `targetTile`, exposed sets in `fixedSets`, discards in `history` and candidate actions in
 * `moves`. Tiles are bytes where value / 10 is the suit (0 to 2) for values below 30, and higher
 * values are honors. Sets are KeywordToken objects whose type code gives the shape: 4, 5 and 6 are
 * exposed sequences keyed by their low, middle or high tile, 7 a pong, 8 a kong made from own
 * tiles, 9 a claimed or added kong, 10 a closed sequence, 11 a closed triplet and 12 a closed
 * pair. checkWin, isReady and chooseDiscard split tiles greedily in several orders and leave the
 * groups they found in `closedSets`, so scoring checks such as isAllTriplets or isPureStraight
 * read the grouping from whichever of those ran last. A turn fills `moves` with hasMovesWith or
 * collectMoves, applies the chosen entry with applyMove, then calls discard.
 */
import java.util.Vector;

public final class HandAnalyzer
{
    /**
     * Seat value that makes a hand the banker at construction and that isHuman tests against.
     */
    public static final byte HUMAN_SEAT = 0;
    public static final byte HANDHELD_SEAT = 1;

    /**
     * Selected position: 0 to hand.size() - 1 picks a hand tile, and exactly hand.size() picks
     * targetTile; discard removes whatever it points at.
     */
    private byte cursor;
    /**
     * Tile kept outside `hand`, set by setTargetTile or taken from the hand by a claim in
     * applyMove; checkWin and chooseDiscard add it to a copy of the hand.
     */
    private byte targetTile;
    private byte doraCount;
    /**
     * Set to the history length by every kong that applyMove performs (move types 0 to 3); starts
     * at -1.
     */
    private byte historyMark;
    private int points;
    /**
     * Byte tiles; the index-based moves assume this is sorted, which sortHand and the applyMove
     * and discard paths restore, while addTile and addTiles only append.
     */
    private Vector hand;
    /**
     * Exposed sets of types 4 to 9; kong moves 1 and 3 change an existing pong here to type 9
     * instead of adding a set.
     */
    private Vector fixedSets;
    /**
     * Groups of types 10 to 12 from the latest grouping pass; each pass clears it first.
     */
    private Vector closedSets;
    private Vector history;
    /**
     * Candidates from hasMovesWith or collectMoves; isPureStraight and hasTwinSequences also
     * replace it with the hand's sequence list.
     */
    private Vector moves;

    private byte seat;
    private boolean banker;
    /**
     * Stays true only while applyMove receives move types 0 or 2.
     */
    private boolean concealed;
    /**
     * Set by setTargetTile and by claims in applyMove; cleared by discard.
     */
    private boolean claimed;
    private boolean riichi;
    private boolean pending;

    /**
     * Starts with 50000 points and a cursor of 13, which is the targetTile slot once the hand
     * holds 13 tiles; the human seat starts as banker.
     */
    public HandAnalyzer(byte seat) {
        concealed = true;
        claimed = pending = riichi = false;
        cursor = 0x0D;
        doraCount = 0x00;
        historyMark = -1;
        points = 50000;

        this.seat = seat;
        banker = this.seat == HUMAN_SEAT;
        hand = new Vector();
        fixedSets = new Vector();
        closedSets = new Vector();
        history = new Vector();
        moves = new Vector();
    }

// Property checkers

    // Returns `true` if the hand holds all three dragon sets
    public boolean isBigThreeDragons() {
        return hasRedDragon() && hasGreenDragon() && hasWhiteDragon();
    }

    // Returns `true` if all sets are of one suit without honor sets
    public boolean isFullFlush() {
        // The first set whose value is below 30 fixes the suit in `target`, checking fixed sets
        // first, then closed sets. Honor sets fail because their value is 30 or more. For example,
        // a low chow 13 and a pong 15 give suit 1 and pass, but a pong 35 fails. With no sets at
        // all the result is true.
        boolean ans = true;
        byte index = 0;
        byte target = -1;
        while (ans && index < fixedSets.size()) {
            KeywordToken g = (KeywordToken) fixedSets.elementAt(index++);
            byte value = g.getValue();
            // A sequence always has a value below 30, so `target` is set before the first sequence
            // is compared.
            if (target == -1 && value < 30) target = (byte) (value / 10);
            switch (g.getType()) {
                case 4:
                case 5:
                case 6:
                    ans = value / 10 == target;
                    break;
                case 7:
                case 8:
                case 9:
                    ans = value < 30 && value / 10 == target;
                    break;
                default:
                    break;
            }
        }
        index = 0;
        while (ans && index < closedSets.size()) {
            KeywordToken g = (KeywordToken) closedSets.elementAt(index++);
            byte value = g.getValue();
            if (target == -1 && value < 30) target = (byte) (value / 10);
            switch (g.getType()) {
                case 10:
                    // A closed sequence is keyed by its low tile, so value / 10 is its suit.
                    ans = value / 10 == target;
                    break;
                case 11:
                case 12:
                    ans = value < 30 && value / 10 == target;
                    break;
                default:
                    break;
            }
        }
        return ans;
    }

    // Returns `true` if every set holds a terminal tile and no set is of honors
    public boolean isPureOutsideHand() {
        return checkShape(fixedSets) && checkShape(closedSets);
    }
    /**
     * A sequence passes when its key rank puts a 1 or 9 inside it: low-keyed types 4 and 10 at
     * rank 1 or 7, middle-keyed at 2 or 8, and high-keyed at 3 or 9. For example, type 6 value 19
     * has rank 9 and covers 17 to 19. Triplets, kongs and pairs need a suited 1 or 9.
     */
    private boolean checkShape(Vector sets) {
        boolean ans = true;
        byte index = 0;
        while (ans && index < sets.size()) {
            KeywordToken g = (KeywordToken) sets.elementAt(index++);
            byte value = g.getValue();
            byte rank = (byte) (value % 10);
            switch (g.getType()) {
                case 4:
                case 10:
                    ans = rank == 1 || rank == 7;
                    break;
                case 5:
                    ans = rank == 2 || rank == 8;
                    break;
                case 6:
                    ans = rank == 3 || rank == 9;
                    break;
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                    // value < 30 rejects honors here, while checkEnds admits them with value > 30.
                    ans = value < 30 && (rank == 1 || rank == 9);
                    break;
                default:
                    break;
            }
        }
        return ans;
    }

    // Returns `true` if all suited sets are of one suit; honor sets are allowed
    public boolean isSameSuitOrHonor() {
        // Same walk as isFullFlush, but honor sets pass. `target` stays -1 until the first suited
        // set, so honors may come before it in any order.
        boolean ans = true;
        byte index = 0;
        byte target = -1;
        while (ans && index < fixedSets.size()) {
            KeywordToken g = (KeywordToken) fixedSets.elementAt(index++);
            byte value = g.getValue();
            if (target == -1 && value < 30) target = (byte) (value / 10);
            switch (g.getType()) {
                case 4:
                case 5:
                case 6:
                    ans = value / 10 == target;
                    break;
                case 7:
                case 8:
                case 9:
                    // Honor triplets pass without touching `target`; suited ones must match the
                    // fixed suit.
                    ans = value > 30 || value / 10 == target;
                    break;
                default:
                    break;
            }
        }
        index = 0;
        while (ans && index < closedSets.size()) {
            KeywordToken g = (KeywordToken) closedSets.elementAt(index++);
            byte value = g.getValue();
            if (target == -1 && value < 30) target = (byte) (value / 10);
            switch (g.getType()) {
                case 10:
                    ans = value / 10 == target;
                    break;
                case 11:
                case 12:
                    ans = value > 30 || value / 10 == target;
                    break;
                default:
                    break;
            }
        }
        return ans;
    }

    // Returns `true` if the hand is concealed and every closed group is a pair
    public boolean isAllPairs() {
        // Reads closedSets from the latest grouping pass, so a seven-pairs split yields seven
        // type-12 entries. A concealed hand with an empty closedSets also returns true.
        boolean ans = false;
        if (concealed) {
            ans = true;
            for (byte i = 0; ans && i < closedSets.size(); i++) {
                ans = ((KeywordToken) closedSets.elementAt(i)).getType() == 12;
            }
        }
        return ans;
    }

    // Returns `true` if the hand has two dragon sets and a pair of the third dragon
    public boolean hasTwoDragonTriplets() {
        // 0x25, 0x24 and 0x23 are 37, 36 and 35, the tiles tested by hasWhiteDragon,
        // hasGreenDragon and hasRedDragon. The third dragon must appear exactly twice in `hand`
        // itself.
        return hasRedDragon() && hasGreenDragon() && countTile(hand, new Byte((byte) 0x25)) == 2
                || hasRedDragon() && hasWhiteDragon() && countTile(hand, new Byte((byte) 0x24)) == 2
                || hasGreenDragon() && hasWhiteDragon() && countTile(hand, new Byte((byte) 0x23)) == 2;
    }

    // Returns `true` if the hand has no sequences and is not made of seven pairs
    public boolean isAllTriplets() {
        // Exposed sets must all be pongs or kongs (types 7 to 9), and closed groups may hold no
        // type-10 sequence. For example, four pongs and one pair pass.
        boolean ans = true;
        byte index = 0;
        while (ans && index < fixedSets.size()) {
            byte type = ((KeywordToken) fixedSets.elementAt(index++)).getType();
            ans = type == 7 || type == 8 || type == 9;
        }
        if (ans) {
            index = 0;
            byte pairs = 0;
            while (ans && index < closedSets.size()) {
                switch (((KeywordToken) closedSets.elementAt(index++)).getType()) {
                    case 10:
                        ans = false;
                        break;
                    case 12:
                        pairs++;
                        break;
                    default:
                        break;
                }
            }
            // Exactly seven closed pairs is the seven-pairs split, which is excluded here even
            // though it has no sequences.
            if (ans && pairs == 7) ans = false;
        }
        return ans;
    }

    // Check if the hand has 3 concealed sets
    public boolean hasThreeConcealedTriplets() {
        return countSets() == 3;
    }
    /**
     * While `concealed` holds, fixedSets can only contain type-8 kongs from own tiles, so each one
     * counts. Closed triplets (type 11) add one each, while pairs and sequences do not. For
     * example, one own kong plus two closed triplets gives 3.
     */
    private byte countSets() {
        byte sets = 0;
        if (concealed) sets += fixedSets.size();
        for (byte i = 0; i < closedSets.size(); i++) {
            if (((KeywordToken) closedSets.elementAt(i)).getType() == 11) sets++;
        }
        return sets;
    }

    // Returns `true` if every set holds a terminal or is of honors
    public boolean isOutsideHand() {
        return checkEnds(fixedSets) && checkEnds(closedSets);
    }
    /**
     * Same rank tests as checkShape, except that the triplet, kong and pair cases accept any honor
     * (value above 30).
     */
    private boolean checkEnds(Vector sets) {
        boolean ans = true;
        byte index = 0;
        while (ans && index < sets.size()) {
            KeywordToken g = (KeywordToken) sets.elementAt(index++);
            byte value = g.getValue();
            byte rank = (byte) (value % 10);
            switch (g.getType()) {
                case 4:
                case 10:
                    ans = rank == 1 || rank == 7;
                    break;
                case 5:
                    ans = rank == 2 || rank == 8;
                    break;
                case 6:
                    ans = rank == 3 || rank == 9;
                    break;
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                    ans = value > 30 || rank == 1 || rank == 9;
                    break;
                default:
                    break;
            }
        }
        return ans;
    }

    // Returns `true` if the hand has sequences starting at 1, 4 and 7 of one suit
    public boolean isPureStraight() {
        // Needs at least three sequences. Each one is shifted to its start tile (middle-keyed
        // minus 1, high-keyed minus 2, low-keyed unchanged) and binned by suit as rank value % 10.
        // For example, low 11, middle 15 and high 19 start at 11, 14 and 17, so suit 1 gets ranks
        // 1, 4 and 7 and the result is true.
        boolean ans = false;
        // Replaces the shared `moves` list, so getMoveCount and firstMove then see these
        // sequences.
        moves = collectGroupCandidates();
        if (moves.size() > 2) {
            Vector suit0 = new Vector(), suit1 = new Vector(), suit2 = new Vector();
            for (byte i = 0; i < moves.size(); i++) {
                KeywordToken m = (KeywordToken) moves.elementAt(i);
                byte value = m.getValue();
                switch (m.getType()) {
                    case 5:
                        value--;
                        break;
                    case 6:
                        value -= 2;
                        break;
                    default:
                        break;
                }
                // Start tiles are all below 30, so only suits 0 to 2 occur.
                switch (value / 10) {
                    case 0:
                        suit0.addElement(new Byte((byte) (value % 10)));
                        break;
                    case 1:
                        suit1.addElement(new Byte((byte) (value % 10)));
                        break;
                    case 2:
                        suit2.addElement(new Byte((byte) (value % 10)));
                        break;
                    default:
                        break;
                }
            }
            // A suit needs at least three starts before 1, 4 and 7 can all be present.
            if (suit0.size() > 2) ans = hasOneFourSeven(suit0);
            if (!ans && suit1.size() > 2) ans = hasOneFourSeven(suit1);
            if (!ans && suit2.size() > 2) ans = hasOneFourSeven(suit2);
            suit0.removeAllElements(); suit0.trimToSize(); suit0 = null;
            suit1.removeAllElements(); suit1.trimToSize(); suit1 = null;
            suit2.removeAllElements(); suit2.trimToSize(); suit2 = null;
        }
        return ans;
    }
    private boolean hasOneFourSeven(Vector encoded) {
        sortVector(encoded);
        return encoded.contains(new Byte((byte) 1)) && encoded.contains(new Byte((byte) 4))
                && encoded.contains(new Byte((byte) 7));
    }

    // Returns `true` if two sequences start on the same tile
    public boolean hasTwinSequences() {
        // Shifts each sequence to its start tile and compares every later one against it. The full
        // value includes the suit, so the same ranks in different suits never match. For example,
        // middle chow 24 and closed sequence 23 both start at 23, which gives true.
        moves = collectGroupCandidates();
        boolean ans = false;
        if (moves.size() > 1) {
            byte i = 0;
            while (!ans && i < moves.size() - 1) {
                // `i` is incremented here, so the inner loop starts at the next entry.
                KeywordToken m = (KeywordToken) moves.elementAt(i++);
                byte first = m.getValue();
                if (m.getType() == 5) first = (byte) (first - 1);
                else if (m.getType() == 6) first = (byte) (first - 2);
                for (byte j = i; !ans && j < moves.size(); ) {
                    KeywordToken other = (KeywordToken) moves.elementAt(j++);
                    byte second = other.getValue();
                    if (other.getType() == 5) second = (byte) (second - 1);
                    else if (other.getType() == 6) second = (byte) (second - 2);
                    ans = first == second;
                }
            }
        }
        return ans;
    }
    // Collects all exposed and closed sequences
    private Vector collectGroupCandidates() {
        // Returns a new list, but its tokens are the same objects held in fixedSets and
        // closedSets.
        Vector moves = new Vector();
        for (byte i = 0; i < fixedSets.size(); i++) {
            KeywordToken m = (KeywordToken) fixedSets.elementAt(i);
            if (m.getType() == 4 || m.getType() == 5 || m.getType() == 6) {
                moves.addElement(m);
            }
        }
        for (byte i = 0; i < closedSets.size(); i++) {
            KeywordToken m = (KeywordToken) closedSets.elementAt(i);
            if (m.getType() == 10) {
                moves.addElement(m);
            }
        }
        return moves;
    }

    // Returns `true` if no set holds a terminal or honor tile
    public boolean isAllSimples() {
        // Mirror of checkShape: a sequence fails when its key rank places a 1 or 9 inside it, and
        // triplets and pairs fail on honors or terminals. For example, type 5 value 28 covers 27
        // to 29 and fails. Closed sets are only checked once every exposed set passed.
        boolean ans = true;
        byte index = 0;
        while (ans && index < fixedSets.size()) {
            KeywordToken g = (KeywordToken) fixedSets.elementAt(index++);
            byte value = g.getValue();
            byte rank = (byte) (value % 10);
            switch (g.getType()) {
                case 4:
                    ans &= rank != 1 && rank != 7;
                    break;
                case 5:
                    ans &= rank != 2 && rank != 8;
                    break;
                case 6:
                    ans &= rank != 3 && rank != 9;
                    break;
                case 7:
                case 8:
                case 9:
                    ans &= value < 30 && rank != 1 && rank != 9;
                    break;
                default:
                    break;
            }
        }
        if (ans) {
            index = 0;
            while (ans && index < closedSets.size()) {
                KeywordToken g = (KeywordToken) closedSets.elementAt(index++);
                byte value = g.getValue();
                byte rank = (byte) (value % 10);
                switch (g.getType()) {
                    case 10:
                        ans &= rank != 1 && rank != 7;
                        break;
                    case 11:
                    case 12:
                        ans &= value < 30 && rank != 1 && rank != 9;
                        break;
                    default:
                        break;
                }
            }
        }
        return ans;
    }

    // Returns `true` if the hand consists of sequences and exactly one pair
    public boolean isChowsWithPair() {
        // Exposed sets must all be chows. Among closed groups, type-12 pairs are counted and
        // everything else must be a type-10 sequence, so a closed triplet fails.
        boolean ans = true;
        byte index = 0;
        while (ans && index < fixedSets.size()) {
            byte type = ((KeywordToken) fixedSets.elementAt(index++)).getType();
            ans &= type == 4 || type == 5 || type == 6;
        }
        if (ans) {
            index = 0;
            byte pairs = 0;
            // Stops at the second pair, so the pairs == 1 test then fails. An empty closedSets
            // gives zero pairs and false.
            while (ans && pairs < 2 && index < closedSets.size()) {
                byte type = ((KeywordToken) closedSets.elementAt(index++)).getType();
                if (type == 12) {
                    pairs++;
                    continue;
                }
                ans &= type == 10;
            }
            ans &= pairs == 1;
        }
        return ans;
    }

    // Returns `true` if the hand has a set of tile 37
    public boolean hasWhiteDragon() {
        return hasHonorTile((byte) 37);
    }

    // Returns `true` if the hand has a set of tile 36
    public boolean hasGreenDragon() {
        return hasHonorTile((byte) 36);
    }

    // Returns `true` if the hand has a set of tile 35
    public boolean hasRedDragon() {
        return hasHonorTile((byte) 35);
    }

    // Returns `true` if the hand has a set of the honor tile at the given offset from 31
    public boolean hasWindOrDragon(byte target) {
        // Offset 0 maps to tile 31. For example, 4 maps to 35, the same tile hasRedDragon tests.
        return hasHonorTile((byte) (target + 31));
    }
    // An exposed set, three in hand, or a pair completed by the target tile counts
    private boolean hasHonorTile(byte target) {
        // Checks exposed sets first, then needs three copies in `hand`, or exactly two when
        // targetTile is that tile. Four copies in hand do not count.
        boolean ans = hasHonorInGroup(target);
        if (!ans) {
            byte count = countTile(hand, new Byte(target));
            ans = count == 3 || count == 2 && target == targetTile;
        }
        return ans;
    }
    private boolean hasHonorInGroup(byte target) {
        boolean ans = false;
        byte index = 0;
        while (!ans && index < fixedSets.size()) {
            KeywordToken g = (KeywordToken) fixedSets.elementAt(index++);
            // Only pongs and kongs (types 7 to 9) are compared; exposed sequences are skipped.
            if (g.getType() != 7 && g.getType() != 8 && g.getType() != 9) {
                continue;
            }
            ans = g.getValue() == target;
        }
        return ans;
    }

// Operations that change the hand state

    // Returns `true` if this hand is the banker
    public boolean isBanker() {
        return banker;
    }

    // Sets whether this hand is the banker
    public void setBanker(boolean banker) {
        this.banker = banker;
    }

    public void addPoints(int value) {points += value;}
    public int getPoints() {return points;}
    public void setPoints(int points) {this.points = points;}

    // Removes the latest history entry
    public void undoLast() {
        // removeElementAt(-1) throws ArrayIndexOutOfBoundsException when history is empty.
        history.removeElementAt(history.size() - 1);
    }

    // Searches for the tile and returns the index of the first such occurrence
    public byte indexOfTile(byte tile) {
        // Vector.indexOf returns -1 for a missing tile, and the cast keeps -1. In a sorted hand
        // the result is the start of that tile's run.
        return (byte) hand.indexOf(new Byte(tile));
    }

    // Collects the claims possible with the given tile; returns `true` if any
    public boolean hasMovesWith(byte tile) {
        // Starts a fresh list in the order low, middle and high chow, then pong, then kong. With
        // three copies in hand both a pong and a kong are offered. Honors (30 and above) can only
        // give pong or kong. For example, holding 14 and 15, tile 13 gives a type-4 move keyed 13.
        moves = new Vector();
        collectLowChow(tile);
        collectMiddleChow(tile);
        collectHighChow(tile);
        collectPong(tile);
        collectKong(tile);
        return moves.size() != 0;
    }
    private void collectKong(byte target) {
        // Exactly three copies are needed; the claimed tile is the fourth.
        if (countTile(hand, new Byte(target)) == 3) {
            moves.addElement(new KeywordToken((byte) 9, target));
        }
    }
    private void collectPong(byte target) {
        // Two or more copies, so this also fires alongside collectKong.
        if (countTile(hand, new Byte(target)) > 1) {
            moves.addElement(new KeywordToken((byte) 7, target));
        }
    }
    private void collectHighChow(byte tile) {
        // A rank above 2 keeps tile - 2 inside the suit; for example, 13 needs 12 and 11.
        if (tile < 30 && tile % 10 > 2 && hand.contains(new Byte((byte) (tile - 1)))
                && hand.contains(new Byte((byte) (tile - 2)))) {
            moves.addElement(new KeywordToken((byte) 6, tile));
        }
    }
    private void collectMiddleChow(byte tile) {
        // A rank from 2 to 8 keeps both neighbours inside the suit; for example, 13 needs 12 and
        // 14.
        if (tile < 30 && tile % 10 > 1 && tile % 10 < 9 && hand.contains(new Byte((byte) (tile - 1)))
                && hand.contains(new Byte((byte) (tile + 1)))) {
            moves.addElement(new KeywordToken((byte) 5, tile));
        }
    }
    private void collectLowChow(byte tile) {
        // A rank below 8 keeps tile + 2 inside the suit; for example, 13 needs 14 and 15.
        if (tile < 30 && tile % 10 < 8 && hand.contains(new Byte((byte) (tile + 1)))
                && hand.contains(new Byte((byte) (tile + 2)))) {
            moves.addElement(new KeywordToken((byte) 4, tile));
        }
    }

    // Returns the latest history entry
    public byte lastHistory() {
        // Throws NoSuchElementException when nothing has been discarded.
        return ((Byte) history.lastElement()).byteValue();
    }

    // Returns the exposed set at the given index
    public KeywordToken getMeld(byte index) {
        return (KeywordToken) fixedSets.elementAt(index);
    }

    // Returns the number of exposed sets
    public byte getMeldCount() {
        return (byte) fixedSets.size();
    }

    // Applies a move to the hand; types 0-3 come from collectMoves, 4-9 from hasMovesWith
    public void applyMove(KeywordToken move) {
        // Only kong moves 0 and 2, which use own tiles only, keep the hand concealed.
        concealed = concealed && (move.getType() == 0 || move.getType() == 2);

        Byte tile;
        switch (move.getType()) {
            case 0:
                historyMark = (byte) history.size();
                // The move value is the index of the first of three targetTile copies in the
                // sorted hand. Removing at the same index three times takes the whole run because
                // later tiles shift down; for example, copies at 5, 6 and 7 are removed by three
                // removals at 5. targetTile is used by the kong and not put back.
                for (byte i = 0; i < 3; i++)
                    hand.removeElementAt(move.getValue());
                fixedSets.addElement(new KeywordToken((byte) 8, targetTile));
                break;
            case 1:
                historyMark = (byte) history.size();
                ((KeywordToken) fixedSets.elementAt(move.getValue())).setType((byte) 9);
                break;
            case 2:
                historyMark = (byte) history.size();
                // The set is built from the tile at the index before the four removals, which
                // shift the run away. targetTile then joins the hand, which is re-sorted.
                fixedSets.addElement(new KeywordToken((byte) 8,
                        ((Byte) hand.elementAt(move.getValue())).byteValue()));
                for (byte i = 0; i < 4; i++)
                    hand.removeElementAt(move.getValue());
                hand.addElement(new Byte(targetTile));
                sortHand();
                break;
            case 3:
                historyMark = (byte) history.size();
                ((KeywordToken) fixedSets.elementAt(move.getValue())).setType((byte) 9);
                // Takes the matching tile out of the hand, and targetTile replaces it.
                hand.removeElement(new Byte(((KeywordToken) fixedSets
                        .elementAt(move.getValue())).getValue()));
                hand.addElement(new Byte(targetTile));
                sortHand();
                break;
            case 4:
                // The claimed tile is the move value; the hand gives value + 1 and value + 2. For
                // example, claiming 13 removes 14 and 15. The hand's last tile then becomes
                // targetTile, and the cursor selects it for the coming discard.
                hand.removeElement(new Byte((byte) (move.getValue() + 1)));
                hand.removeElement(new Byte((byte) (move.getValue() + 2)));
                tile = (Byte) hand.lastElement(); hand.removeElement(tile);
                claimed = true;
                targetTile = tile.byteValue();
                cursor = (byte) hand.size();
                fixedSets.addElement(move);
                break;
            case 5:
                // Middle-keyed: the hand gives the tiles on both sides of the claimed one.
                hand.removeElement(new Byte((byte) (move.getValue() - 1)));
                hand.removeElement(new Byte((byte) (move.getValue() + 1)));
                tile = (Byte) hand.lastElement(); hand.removeElement(tile);
                claimed = true;
                targetTile = tile.byteValue();
                cursor = (byte) hand.size();
                fixedSets.addElement(move);
                break;
            case 6:
                // High-keyed: the hand gives the two tiles below the claimed one.
                hand.removeElement(new Byte((byte) (move.getValue() - 1)));
                hand.removeElement(new Byte((byte) (move.getValue() - 2)));
                tile = (Byte) hand.lastElement(); hand.removeElement(tile);
                claimed = true;
                targetTile = tile.byteValue();
                cursor = (byte) hand.size();
                fixedSets.addElement(move);
                break;
            case 7:
                // Two hand copies join the claimed tile.
                hand.removeElement(new Byte(move.getValue()));
                hand.removeElement(new Byte(move.getValue()));
                tile = (Byte) hand.lastElement(); hand.removeElement(tile);
                claimed = true;
                targetTile = tile.byteValue();
                cursor = (byte) hand.size();
                fixedSets.addElement(move);
                break;
            case 9:
                // Three hand copies join the claimed tile. Unlike the other claims, targetTile and
                // `claimed` are left as they were.
                for (byte i = 0; i < 3; i++)
                    hand.removeElement(new Byte(move.getValue()));
                fixedSets.addElement(move);
                cursor = (byte) hand.size();
                break;
            default:
                break;
        }
    }

    // Returns the number of collected moves
    public byte getMoveCount() {
        return (byte) moves.size();
    }

    // Returns the first move in the vector
    public KeywordToken firstMove() {
        return (KeywordToken) moves.firstElement();
    }

    // Rotate the collected moves
    public void rotateMovesForward() {
        // Lets the caller cycle which candidate firstMove returns. With distinct entries, [a, b,
        // c] becomes [b, c, a] going forward and [c, a, b] going backward. Both throw
        // NoSuchElementException on an empty list.
        Object m = moves.firstElement(); moves.removeElement(m); moves.addElement(m);
    }
    public void rotateMovesBackward() {
        Object m = moves.lastElement();  moves.removeElement(m); moves.insertElementAt(m, 0);
    }

    // Sums how many of the given tiles the hand holds
    public void countDora(Vector tiles) {
        // Counts only tiles in `hand`, not targetTile or exposed sets. A value repeated in `tiles`
        // counts again; for example, [15, 15] with two 15s in hand gives 4.
        doraCount = 0x00;
        for (byte i = 0; i < tiles.size(); i++)
            doraCount += countTile(hand, (Byte) tiles.elementAt(i));
    }
    public byte getDoraCount() {
        return doraCount;
    }

    // Reclaims heap
    public void trimBuffers() {
        // Any exception from trimming or the collector request is ignored.
        try {
            if (!hand.isEmpty()) hand.trimToSize();
            if (!fixedSets.isEmpty()) fixedSets.trimToSize();
            if (!closedSets.isEmpty()) closedSets.trimToSize();
            if (!history.isEmpty()) history.trimToSize();
            if (!moves.isEmpty()) moves.trimToSize();
            System.gc();
        } catch (Exception e) {}
    }

    // Resets hand state
    public void reset() {
        // Points, banker, seat, claimed, pending, targetTile and historyMark are left as they are.
        hand.removeAllElements(); hand.trimToSize();
        fixedSets.removeAllElements(); fixedSets.trimToSize();
        closedSets.removeAllElements(); closedSets.trimToSize();
        history.removeAllElements(); history.trimToSize();
        moves.removeAllElements(); moves.trimToSize();
        concealed = true;
        riichi = false;
        cursor = (byte) 0x0D;
        doraCount = 0x00;
        System.gc();
    }

    public void clearPending() {
        pending = false;
    }

    public boolean isPending() {
        return pending;
    }

    public void markPending() {
        pending = true;
    }

    // Returns `true` while only concealed kongs have been declared
    public boolean isConcealed() {
        return concealed;
    }

    // Returns the index of the tile suggested by chooseDiscard
    public byte getDiscardIndex() {
        return discardIndex;
    }
    private byte discardIndex;
    // Splits the hand plus the target tile into groups and picks the last tile left over
    public void chooseDiscard() {
        // Works on a sorted copy of the hand plus targetTile. From the lowest tile it takes a
        // sequence, then a triplet, then a pair, and otherwise moves that tile to leftovers, which
        // therefore end up ascending. closedSets is rebuilt as a side effect.
        Vector tiles = copyVector(hand);
        tiles.addElement(new Byte(targetTile));
        sortVector(tiles);
        closedSets.removeAllElements();
        closedSets.trimToSize();
        Vector leftovers = new Vector();
        while (tiles.size() != 0) {
            if (!takeSequenceLow(tiles) && !takeTripletFirst(tiles) && !takePairFirst(tiles)) {
                Object tile = tiles.firstElement();
                leftovers.addElement(tile);
                tiles.removeElement(tile);
                tiles.trimToSize();
            }
        }
        // Defaults to the targetTile slot. For example, leftovers 14, 22 and 33 with target 14
        // pick 33, the highest leftover, and its index in `hand`.
        discardIndex = (byte) hand.size();
        if (leftovers.size() != 0) {
            Byte tile = (Byte) leftovers.lastElement();
            // When the highest leftover has the same value as targetTile, the target itself is
            // discarded.
            if (tile.byteValue() != targetTile) discardIndex = (byte) hand.indexOf(tile);
        }
        leftovers.removeAllElements();
        leftovers.trimToSize();
    }

    // Returns the history entry at the given index
    public byte getHistory(byte i) { return ((Byte) history.elementAt(i)).byteValue(); }

    // Returns the number of history entries
    public byte getHistorySize() { return (byte) history.size(); }

    // Discards the tile at the cursor, keeps the target tile and records the discard
    public void discard() {
        // At the targetTile slot the target is thrown and the hand is unchanged. Otherwise the
        // chosen hand tile leaves, targetTile takes its place, and the hand is re-sorted.
        claimed = false;
        Byte tile;
        if (cursor == this.hand.size()) tile = new Byte(targetTile);
        else { tile = (Byte) this.hand.elementAt(cursor);
            this.hand.removeElement(tile);
            this.hand.addElement(new Byte(targetTile));
            sortVector(this.hand);
        }
        history.addElement(tile);
    }

    public void declareRiichi() {
        riichi = true;
    }
    public boolean isRiichi() {
        return riichi;
    }

    // Returns `true` if the hand is one tile away from a complete shape
    public boolean isReady() {
        // Tests `hand` alone, without targetTile, in the orders D, B, C and A and stops at the
        // first that succeeds. closedSets keeps the groups from the last order tried.
        Vector tiles = copyVector(hand);
        boolean ans = checkShapeD(tiles) || checkShapeB(tiles) || checkShapeC(tiles) || checkShapeA(tiles);
        tiles.removeAllElements(); tiles.trimToSize(); tiles = null;
        return ans;
    }

    // Groups from the highest tile: triplets, pairs, then sequences
    private boolean checkShapeA(Vector nums) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(nums);
        Vector rest = new Vector();
        byte count = 0;
        // Stops at three leftovers, since isTilesComplete accepts no more than two.
        while (rest.size() < 3 && tiles.size() != 0) {
            if (!takeTripletLast(tiles)) {
                if (takePairLast(tiles)) {
                    // count grows by 2 per pair, so isTilesComplete receives twice the pair count.
                    count += 2;
                    continue;
                }
                if (!takeSequenceHigh(tiles)) {
                    Object tile = tiles.lastElement();
                    rest.addElement(tile);
                    tiles.removeElement(tile);
                    tiles.trimToSize();
                }
            }
        }
        boolean ans = isTilesComplete(rest, count);
        rest.removeAllElements(); rest.trimToSize(); rest = null; tiles = null;
        return ans;
    }

    // Groups from the highest tile: sequences, triplets, then pairs
    private boolean checkShapeC(Vector nums) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(nums);
        Vector rest = new Vector();
        byte count = 0;
        while (rest.size() < 3 && tiles.size() != 0) {
            if (!takeSequenceHigh(tiles) && !takeTripletLast(tiles)) {
                if (takePairLast(tiles)) {
                    count += 2;
                    continue;
                }
                Object tile = tiles.lastElement();
                rest.addElement(tile);
                tiles.removeElement(tile);
                tiles.trimToSize();
            }
        }
        boolean ans = isTilesComplete(rest, count);
        rest.removeAllElements(); rest.trimToSize(); rest = null; tiles = null;
        return ans;
    }

    // Groups from the lowest tile: triplets, pairs, then sequences
    private boolean checkShapeB(Vector nums) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(nums);
        Vector rest = new Vector();
        byte count = 0;
        while (rest.size() < 3 && tiles.size() != 0) {
            if (!takeTripletFirst(tiles)) {
                if (takePairFirst(tiles)) {
                    count += 2;
                    continue;
                }
                if (!takeSequenceLow(tiles)) {
                    Object tile = tiles.firstElement();
                    rest.addElement(tile);
                    tiles.removeElement(tile);
                    tiles.trimToSize();
                }
            }
        }
        boolean ans = isTilesComplete(rest, count);
        rest.removeAllElements(); rest.trimToSize(); rest = null; tiles = null;
        return ans;
    }

    // Groups from the lowest tile: sequences, triplets, then pairs
    private boolean checkShapeD(Vector nums) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(nums);
        Vector rest = new Vector();
        byte count = 0;
        while (rest.size() < 3 && tiles.size() != 0) {
            if (!takeSequenceLow(tiles) && !takeTripletFirst(tiles)) {
                if (takePairFirst(tiles)) {
                    count += 2;
                    continue;
                }
                Object tile = tiles.firstElement();
                rest.addElement(tile);
                tiles.removeElement(tile);
                tiles.trimToSize();
            }
        }
        boolean ans = isTilesComplete(rest, count);
        rest.removeAllElements(); rest.trimToSize(); rest = null; tiles = null;
        return ans;
    }
    // Decides whether the ungrouped tiles and pair count leave a one-tile wait
    private boolean isTilesComplete(Vector arr, byte pairs) {
        // `pairs` is twice the pair count. 12 means six pairs, a seven-pairs wait. 4 with nothing
        // left means two pairs, either of which can become a triplet. 2 with two leftovers needs a
        // suited run missing one end or its middle. 0 with one leftover means a single tile
        // waiting for its pair. For example, 22 and 23 beside one pair pass.
        sortVector(arr);
        boolean ans = false;
        if (pairs == 12 || pairs == 4 && arr.size() == 0) {
            ans = true;
        } else if (arr.size() == 2 && pairs == 2) {
            byte first = ((Byte) arr.firstElement()).byteValue();
            byte last = ((Byte) arr.lastElement()).byteValue();
            // The rank checks stop a run from crossing a suit end; for example, 22 and 24 pass the
            // gap test, but 29 and 31 fail it.
            ans = first < 30 && (first % 10 != 9 && first + 1 == last
                    || first % 10 < 8 && first + 2 == last);
        } else if (arr.size() == 1 && pairs == 0) {
            ans = true;
        }
        return ans;
    }

    // Returns `true` if a claim was made since the last discard
    public boolean isClaimed() {
        return claimed;
    }

    // Moves the cursor forward, wrapping to the first tile after the target tile
    public void nextCursor() {
        // Cycles over 0 to hand.size(); for example, with 13 tiles, 13 goes to 0 and prevCursor
        // takes 0 to 13.
        cursor = cursor != hand.size() ? (byte) (cursor + 1) : (byte) 0;
    }

    // Moves the cursor back, wrapping to the target tile after the first tile
    public void prevCursor() {
        cursor = cursor != 0 ? (byte) (cursor - 1) : (byte) hand.size();
    }

    // Collects the kongs possible on the own turn; returns `true` if any
    public boolean collectMoves() {
        // Types 0 and 1 use targetTile (three hand copies, or an exposed pong), and types 2 and 3
        // use the hand (four copies, or a tile matching a pong). Types 1 and 3 carry a fixedSets
        // index; types 0 and 2 carry a hand index.
        moves = new Vector();
        collectDrawnKong();
        collectDrawnAddedKong();
        collectConcealedKongs();
        collectAddedKongs();
        return moves.size() != 0;
    }
    private void collectAddedKongs() {
        for (byte i = 0; i < fixedSets.size(); i++) {
            KeywordToken g = (KeywordToken) fixedSets.elementAt(i);
            if (g.getType() == 7 && hand.contains(new Byte(g.getValue())))
                moves.addElement(new KeywordToken((byte) 3, i));
        }
    }
    private void collectConcealedKongs() {
        // Walks a copy, dropping the lowest remaining tile each round. Four copies give a type-2
        // move at that tile's first index in the real hand, which applyMove needs to be the start
        // of a sorted run. The loop ends once three or fewer tiles remain, since no four copies
        // can be left.
        Vector vec = copyVector(hand);
        while (vec.size() > 3) {
            Byte c = (Byte) vec.firstElement();
            if (countTile(vec, c) == 4) {
                for (byte i = 0; i < 4; i++) vec.removeElement(c);
                moves.addElement(new KeywordToken((byte) 2, (byte) hand.indexOf(c)));
                continue;
            }
            vec.removeElement(c);
            vec.trimToSize();
        }
    }
    private void collectDrawnAddedKong() {
        for (byte i = 0; i < fixedSets.size(); i++) {
            KeywordToken g = (KeywordToken) fixedSets.elementAt(i);
            if (g.getType() == 7 && g.getValue() == targetTile)
                moves.addElement(new KeywordToken((byte) 1, i));
        }
    }
    private void collectDrawnKong() {
        Byte g = new Byte(targetTile);
        if (countTile(hand, g) == 3) {
            moves.addElement(new KeywordToken((byte) 0, (byte) hand.indexOf(g)));
        }
    }

    // Returns `true` if the hand is the human player's
    public boolean isHuman() {
        return seat == HUMAN_SEAT;
    }

    // Returns the cursor index
    public byte getCursor() {
        return cursor;
    }

    // Returns the current target tile
    public byte getTargetTile() {
        return targetTile;
    }

    // Sets the target tile, moves the cursor onto it and checks for a win
    public boolean setTargetTile(byte target) {
        // Moves the cursor to the targetTile slot. checkWin also rebuilds closedSets.
        this.claimed = true;
        targetTile = target;
        cursor = (byte) hand.size();
        return checkWin(targetTile);
    }

    // Returns `true` if the hand plus the given tile forms a complete hand
    public boolean checkWin(byte tile) {
        // The local `hand` shadows the field; the copy plus `tile` normally holds 14 tiles. Orders
        // A to D are tried in turn, and the first success stops the rest.
        Vector hand = copyVector(this.hand);
        hand.addElement(new Byte(tile));
        sortVector(hand);
        return checkSetsWithPairA(hand) || checkSetsWithPairB(hand)
                || checkSetsWithPairC(hand) || checkSetsWithPairD(hand);
    }
    private boolean checkSetsWithPairD(Vector hand) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(hand);
        byte singles = 0;
        byte pairs = 0;
        // Ends at the first tile that cannot be grouped, since any single tile fails isValidCount.
        while (singles == 0 && tiles.size() != 0) {
            if (!takeTripletLast(tiles)) {
                if (takePairLast(tiles)) {
                    pairs += 2;
                    continue;
                }
                if (!takeSequenceHigh(tiles)) singles++;
            }
        }
        boolean ans = isValidCount(singles, pairs);
        tiles.removeAllElements(); tiles.trimToSize(); tiles = null;
        return ans;
    }
    private boolean checkSetsWithPairC(Vector hand) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(hand);
        byte singles = 0;
        byte pairs = 0;
        while (singles == 0 && tiles.size() != 0) {
            if (!takeSequenceHigh(tiles) && !takeTripletLast(tiles)) {
                if (takePairLast(tiles)) {
                    pairs += 2;
                    continue;
                }
                singles++;
            }
        }
        boolean ans = isValidCount(singles, pairs);
        tiles.removeAllElements(); tiles.trimToSize(); tiles = null;
        return ans;
    }
    private boolean checkSetsWithPairB(Vector hand) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(hand);
        byte singles = 0;
        byte pairs = 0;
        while (singles == 0 && tiles.size() != 0) {
            if (!takeTripletFirst(tiles)) {
                if (takePairFirst(tiles)) {
                    pairs += 2;
                    continue;
                }
                if (!takeSequenceLow(tiles)) singles++;
            }
        }
        boolean ans = isValidCount(singles, pairs);
        tiles.removeAllElements(); tiles.trimToSize(); tiles = null;
        return ans;
    }
    private boolean checkSetsWithPairA(Vector hand) {
        closedSets.removeAllElements();
        Vector tiles = copyVector(hand);
        byte singles = 0;
        byte pairs = 0;
        while (singles == 0 && tiles.size() != 0) {
            if (!takeSequenceLow(tiles) && !takeTripletFirst(tiles)) {
                if (takePairFirst(tiles)) {
                    pairs += 2;
                    continue;
                }
                singles++;
            }
        }
        boolean ans = isValidCount(singles, pairs);
        tiles.removeAllElements(); tiles.trimToSize(); tiles = null;
        return ans;
    }

    // No ungrouped tile and either one pair or seven pairs
    private boolean isValidCount(byte singles, byte pairs) {
        // `pairs` is twice the pair count: 2 means four sets plus one pair, and 14 means seven
        // pairs.
        return singles == 0 && (pairs == 2 || pairs == 14);
    }
    /**
     * Exactly two copies are needed, so a tile held three or four times is never taken as a pair
     * here. Callers pass a non-empty vector, because lastElement throws on empty.
     */
    private boolean takePairLast(Vector t) {
        Byte tile = (Byte) t.lastElement();
        boolean ans = false;
        if (countTile(t, tile) == 2) {
            ans = true;
            for (byte i = 0; i < 2; i++) t.removeElement(tile);
            t.trimToSize();
            closedSets.addElement(new KeywordToken((byte) 12, tile));
        }
        return ans;
    }
    private boolean takeTripletLast(Vector t) {
        Byte tile = (Byte) t.lastElement();
        boolean ans = false;
        // Exactly three copies; four of a tile never form a triplet here.
        if (countTile(t, tile) == 3) {
            ans = true;
            for (byte i = 0; i < 3; i++) t.removeElement(tile);
            t.trimToSize();
            closedSets.addElement(new KeywordToken((byte) 11, tile));
        }
        return ans;
    }
    private boolean takeSequenceHigh(Vector t) {
        Byte tile = (Byte) t.lastElement();
        boolean ans = false;
        // Honors (above 30) are never sequenced. For example, highest tile 19 needs 18 and 17 and
        // is recorded as type 10 keyed 17.
        if (tile.byteValue() <= 30) {
            Byte middle = new Byte((byte) (tile.byteValue() - 1));
            Byte low = new Byte((byte) (tile.byteValue() - 2));
            if (t.contains(middle) && t.contains(low)) {
                ans = true;
                t.removeElement(low);
                t.removeElement(middle);
                t.removeElement(tile);
                closedSets.addElement(new KeywordToken((byte) 10, low));
            }
            t.trimToSize();
        }
        return ans;
    }
    private boolean takePairFirst(Vector t) {
        Byte tile = (Byte) t.firstElement();
        boolean ans = false;
        if (countTile(t, tile) == 2) {
            ans = true;
            for (byte i = 0; i < 2; i++) t.removeElement(tile);
            t.trimToSize();
            closedSets.addElement(new KeywordToken((byte) 12, tile));
        }
        return ans;
    }
    /**
     * Same as takeTripletLast, but from the lowest tile.
     */
    private boolean takeTripletFirst(Vector twins) {
        Byte tile = (Byte) twins.firstElement();
        boolean ans = false;
        if (countTile(twins, tile) == 3) {
            ans = true;
            for (byte i = 0; i < 3; i++) twins.removeElement(tile);
            twins.trimToSize();
            closedSets.addElement(new KeywordToken((byte) 11, tile));
        }
        return ans;
    }
    private byte countTile(Vector tiles, Byte c) {
        byte count = 0;
        for (byte i = 0; i < tiles.size(); i++) {
            // Compares byte values, so distinct Byte objects of the same tile all count.
            if (((Byte) tiles.elementAt(i)).byteValue() == c.byteValue()) count++;
        }
        return count;
    }
    private boolean takeSequenceLow(Vector t) {
        Byte tile = (Byte) t.firstElement();
        boolean ans = false;
        // For example, lowest tile 11 needs 12 and 13 and is recorded as type 10 keyed 11.
        if (tile.byteValue() <= 30) {
            Byte middle = new Byte((byte) (tile.byteValue() + 1));
            Byte high = new Byte((byte) (tile.byteValue() + 2));
            if (t.contains(middle) && t.contains(high)) {
                ans = true;
                t.removeElement(tile);
                t.removeElement(middle);
                t.removeElement(high);
                closedSets.addElement(new KeywordToken((byte) 10, tile));
            }
            t.trimToSize();
        }
        return ans;
    }

    /**
     * New Vector holding the same Byte elements in the same order.
     */
    private Vector copyVector(Vector A) { Vector out = new Vector(); for (byte i = 0; i < A.size(); i++)
        out.addElement(A.elementAt(i)); return out; }
    public void sortHand() {sortVector(hand);}
    /**
     * Sorts ascending by byte value with pairwise swaps, then refills the same Vector so callers
     * holding it see the new order. The byte counters need fewer than 128 elements.
     */
    private void sortVector(Vector elements) { Object array[] = new Object[elements.size()];
        for (byte i = 0; i < array.length; i++) array[i] = elements.elementAt(i);
        Object tmp; byte i; byte j;
        for (i = 0; i < array.length - 1; i++) { for (j = (byte) (i + 1); j < array.length; j++) {
            if (((Byte) array[i]).byteValue() > ((Byte) array[j]).byteValue()) { tmp = array[i];
                array[i] = array[j]; array[j] = tmp; }
        } }
        elements.removeAllElements(); elements.trimToSize(); for (i = 0; i < array.length; i++)
            { elements.addElement(array[i]); } }

    // Adds a tile to the hand
    public void addTile(byte tile) {
        // Appends without sorting; call sortHand before any index-based move.
        hand.addElement(new Byte(tile));
    }

    // Returns the tile at the given index
    public byte getTile(byte index) {
        return ((Byte) hand.elementAt(index)).byteValue();
    }

    // Returns the number of tiles in the hand
    public int getHandSize() {
        return hand.size();
    }

    // Appends all given tiles to the hand
    public void addTiles(byte[] arr) {
        // Appends in array order without sorting.
        for (byte i = 0; i < arr.length; i++) hand.addElement(new Byte(arr[i]));
    }

    // Returns the variant declared for this hand
    public byte getVariant() {
        // Returns the seat value given to the constructor.
        return seat;
    }
}
