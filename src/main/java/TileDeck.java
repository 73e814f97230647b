/*
 * Holds one shuffled set of 136 tile values and hands them out. Ordinary draws take tiles from the
 * front through wallIndex, replacement draws take them from the back through replacementCount, and
 * dora values are derived from indicator tiles counted down from index 131. The constructor builds
 * four copies of each value and shuffles at once, and shuffle can be called again to reorder the
 * tiles and reset both counters. The deck also tracks the current seat, which no tile operation
 * changes.
 */
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

/**
 * Contains the drawn tiles, seating, dora indicator and replacement tiles.
 */
public class TileDeck  {
    
    /**
     * Seat codes 0 to 3 in turn order; advanceSeat cycles through them in this order.
     */
    public final static byte EAST = 0;
    public final static byte SOUTH = 1;
    public final static byte WEST = 2;
    public final static byte NORTH = 3;
    public final static short TILE_COUNT = 136;
    
    /**
     * Replacement tiles drawn so far; it also widens the range scanned for dora indicators.
     */
    private byte replacementCount = 0;
    /**
     * Starts at EAST for a new deck; shuffle leaves it unchanged.
     */
    private byte currentSeat = EAST;
    /**
     * Tile values, one byte each, in the order read by both draw methods and the dora scan.
     */
    private byte[] tiles = new byte[TILE_COUNT];
    /**
     * Index of the next ordinary draw; it only grows until shuffle resets it to 0.
     */
    private short wallIndex = 0;
    
    public TileDeck(){
        
        // Build the tiles unshuffled.
        // TIles are in the following order:
        // 0-35 Characters
        // 36-71 Circles
        // 72-107 Bamboos
        // 108-135 Other cards
        // Values start at 1 within each group of ten.
        for(short i = 0;i<tiles.length;i++){
            // Each run of four indices shares a value, and each block of 36 adds 10. For example,
            // i = 50 gives 50/36*10 = 10 plus (50%36)/4 + 1 = 3 + 1, so 14. Indices 108 to 135
            // yield 31 to 37, four copies each.
            tiles[i] = (byte)( (i/36*10) + ((i%36)/4)+1 );
        }
        
        // Because the constructor shuffles before any draw, the unshuffled order is never handed
        // out.
        shuffle();
    }
    
     public byte drawReplacementTile(){
         // Takes tiles from the back: the first call reads index 135, the next reads 134, and so
         // on. The post-increment advances the count only after the index is computed.
         return tiles[TILE_COUNT-1-replacementCount++];        
     }
     
     public Vector getDoraTiles(boolean isAfterRiichi) {
        // The loop visits indices 131 down to 130 - 2*replacementCount, two more for each
        // replacement drawn. With no replacements it checks 131 and 130, and after one replacement
        // it checks 131 to 128. Without riichi only odd indices add a value, so 131 alone, then
        // 131 and 129. After riichi every visited index adds one.
        Vector doraTiles = new Vector ();
        // Indicator tiles, counted down from index 131.
        for ( short i = 131; i > 129 - (2*replacementCount); i--) {
         byte addedDora = 0;
         byte theTile = tiles[i];
            // Map each indicator to the tile that follows it, wrapping
            // within its suit, the winds and the dragons.
            if (isAfterRiichi || (i % 2 != 0)) {
                // Tiles 9, 19 and 29 wrap to 1, 11 and 21, while 34 wraps to 31 and 37 wraps to
                // 35, so 31 to 34 and 35 to 37 form separate cycles. Any other value just adds
                // one; for example, indicator 14 gives 15.
                switch (theTile) {
                    case 9:
                        addedDora = 1;
                        break;
                    case 19:
                        addedDora = 11;
                        break;
                    case 29:
                        addedDora = 21;
                        break;
                    case 34:
                        addedDora = 31;
                        break;
                    case 37:
                        addedDora = 35;
                        break;
                    default:
                        addedDora = (byte)(theTile + 1);
                }

                // Values can repeat in the vector when two indicators map to the same tile, and
                // their order follows descending index.
                doraTiles.addElement(new Byte(addedDora));
            } 
      }  

      return doraTiles;
    }
     
     public byte[] drawFourTiles(){
         // Array initializer elements are evaluated left to right, so the four tiles come out in
         // wall order and wallIndex ends 4 higher. Reading past index 135 throws
         // ArrayIndexOutOfBoundsException, as it does in drawTile.
         return new byte[]{tiles[wallIndex++],
             tiles[wallIndex++],
             tiles[wallIndex++],
             tiles[wallIndex++]};
     }
     
     /**
      * Returns the tile at wallIndex and advances it by one.
      */
     public byte drawTile(){
         return tiles[wallIndex++];
     }
    
    public byte getCurrentSeat() {
        return currentSeat;
    }
    
    public void setCurrentSeat(byte currentSeat){
        this.currentSeat = currentSeat;
    }
    
    public void advanceSeat() {
        // Seat 3 (NORTH) becomes 4 and wraps to 0 (EAST). A value above 3 set through
        // setCurrentSeat is also folded back into 0 to 3 here; for example, 5 becomes 6 and then
        // 2.
        currentSeat = (byte)((++currentSeat)%4);
    }
    
    /**
     * Reads a tile without moving either counter; the index must be 0 to 135.
     */
    public byte getTileAt(short index){
        return tiles[index];
    }
    
    public byte getReplacementCount() {
        return replacementCount;
    }
    
    /**
     * Returns a seed mixed from the clock and several Random draws. A Random seeded by the current
     * time picks one of three orders in which to join the decimal strings of Calendar field
     * constants. That digit string, plus the time modulo a random int, reseeds it. A second pick
     * from 0 to 16 then selects one of seventeen formulas that mix more random values, digit
     * strings and the time.
     */
    private long generateSeed() {
        
        long seed = 0;

        Random random = null;
        try {
            
            random = new Random(System.currentTimeMillis());
            
            int cseed = 0;
            // Add some random element.
            cseed += Math.abs(random.nextInt()%3);
            
            String setVal = "0";
            // cseed is 0, 1 or 2, since it is the absolute value of a remainder by 3.
            switch (cseed) { 
                case 0:
                    setVal = new StringBuffer().
                        append(Integer.toString(Calendar.getInstance().MONTH)).
                        append(Integer.toString(Calendar.getInstance().YEAR)).
                        append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                        append(Integer.toString(Calendar.getInstance().HOUR)).
                        append(Integer.toString(Calendar.getInstance().MINUTE)).
                        append(Integer.toString(Calendar.getInstance().SECOND)).
                        toString();
                    break;
                case 1: 
                    setVal = new StringBuffer().
                        append(Integer.toString(Calendar.getInstance().HOUR)).
                        append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                        append(Integer.toString(Calendar.getInstance().MINUTE)).
                        append(Integer.toString(Calendar.getInstance().SECOND)).
                        append(Integer.toString(Calendar.getInstance().YEAR)).
                        append(Integer.toString(Calendar.getInstance().MONTH)).
                        toString();
                    break;
                case 2: 
                    setVal = new StringBuffer().
                        append(Integer.toString(Calendar.getInstance().HOUR)).
                        append(Integer.toString(Calendar.getInstance().MINUTE)).
                        append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                        append(Integer.toString(Calendar.getInstance().SECOND)).
                        append(Integer.toString(Calendar.getInstance().MONTH)).
                        append(Integer.toString(Calendar.getInstance().YEAR)).
                        toString();
                    break;
                default:
                    setVal = new StringBuffer().
                        append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                        append(Integer.toString(Calendar.getInstance().MONTH)).
                        append(Integer.toString(Calendar.getInstance().YEAR)).
                        append(Integer.toString(Calendar.getInstance().HOUR)).
                        append(Integer.toString(Calendar.getInstance().MINUTE)).
                        append(Integer.toString(Calendar.getInstance().SECOND)).
                        toString();
                    break;
            }

            // If nextInt returns 0, the modulo throws ArithmeticException and the catch falls back
            // to the time.
            random.setSeed(Math.
                abs(Long.parseLong(setVal) + (System.
                currentTimeMillis()%random.nextInt())));
            
            // Add some random element.
            cseed = Math.abs(random.nextInt()%17);

            // s1 becomes the seed. Several formulas can produce negative values, which Random
            // accepts.
            long s1=0;
            
            // The selector here is 0 to 16, one value per numbered case.
            switch (cseed) { 
                case 0:   
                    s1 = Long.parseLong(
                        new StringBuffer().
                        append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                        append(Integer.toString(Calendar.getInstance().MONTH)).
                        append(Integer.toString(Calendar.getInstance().YEAR)).
                        append(Integer.toString(Calendar.getInstance().HOUR)).
                        append(Integer.toString(Calendar.getInstance().MINUTE)).
                        append(Integer.toString(Calendar.getInstance().SECOND)).
                        toString()) * Math.abs(random.nextInt()) +
                        System.currentTimeMillis();
                    break;
                case 1:
                    s1 = Long.parseLong(
                        new StringBuffer().
                        append(Integer.toString(Calendar.getInstance().SECOND)).
                        append(Integer.toString(Calendar.getInstance().YEAR)).
                        append(Integer.toString(Calendar.getInstance().MINUTE)).
                        append(Integer.toString(Calendar.getInstance().HOUR)).
                        append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                        append(Integer.toString(Calendar.getInstance().MONTH)).
                        toString()) / Math.abs(random.nextLong()) *
                        System.currentTimeMillis();
                    break;
                case 2:     
                s1 = Long.parseLong(
                    new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    toString()) * System.currentTimeMillis();
                break;
                case 3:    
                s1 = Long.parseLong(
                    new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    toString()) * System.currentTimeMillis() /
                    Math.abs(random.nextInt());  
                break;
                case 4:
                s1 = Math.abs(random.nextLong()) / 
                    Long.parseLong(
                    new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    toString()) * System.currentTimeMillis(); 
                break;
                case 5:
                s1 = Math.abs(random.nextLong()) % 
                    System.currentTimeMillis() 
                    % Math.
                    abs(random.nextInt())
                    ;    
                break;    
                    
                case 6:  
                s1 = Long.parseLong(
                    new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    toString()
                    ) + Math.abs(random.nextLong()) / 
                    System.currentTimeMillis() 
                    ;  
                break;
                case 7:   
                s1 = Math.abs(random.nextLong()) / 
                    (Long.parseLong(
                    new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    toString()
                    ) + System.currentTimeMillis()) 
                    ;
                break;
                case 8:       
                s1 = System.currentTimeMillis() + Math.
                    abs(random.nextLong())
                    ;
                break;
                case 9:      
                s1 = Math.abs(Long.parseLong(
                    new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    toString()
                    ) - Math.abs(random.nextLong())
                    );
                break;
                case 10:  
                s1 = Math.abs(random.nextLong()) / 
                    System.currentTimeMillis() % Math.
                    abs(random.nextInt())
                    ;
                break;
                case 11:   
                s1 = Math.abs(random.nextLong()) 
                    % Math.
                    abs(random.nextInt()) + Math.
                    abs(random.nextInt())
                    ;    
                break;
                case 12:
                s1 = Math.abs(Math.
                    abs(random.nextLong()) % Math.
                    abs(random.nextInt()) % Math.
                    abs(random.nextInt()) - Math.
                    abs(random.nextInt())) + 
                    System.currentTimeMillis();
                break;  
                case 13:    
                s1 = Long.parseLong(
                    new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    toString()) * Math.
                    abs(random.nextInt()) / System.currentTimeMillis() * -1;
                break;
                case 14:   
                s1 = Math.abs(random.nextLong()) 
                    / Long.parseLong(new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    toString()) * System.currentTimeMillis() * -1
                    ;    
                break;
                case 15:   
                s1 = Math.abs(random.nextLong()) 
                    / Long.parseLong(new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    toString()) % System.currentTimeMillis() * -1
                    ;
                break;
                case 16:
                s1 = System.currentTimeMillis() 
                    % Math.abs(random.nextLong() 
                    * random.nextInt())
                    ;
                break;   
                default: 
                s1 = Long.parseLong(new StringBuffer().
                    append(Integer.toString(Calendar.getInstance().DAY_OF_MONTH)).
                    append(Integer.toString(Calendar.getInstance().MONTH)).
                    append(Integer.toString(Calendar.getInstance().SECOND)).
                    append(Integer.toString(Calendar.getInstance().YEAR)).
                    append(Integer.toString(Calendar.getInstance().HOUR)).
                    append(Integer.toString(Calendar.getInstance().MINUTE)).
                    toString()) % Math.
                    abs(random.nextLong()) * System.currentTimeMillis();
            }    

            seed = s1;

        }catch (Exception e) {
            // Any exception in the steps above, such as a division or modulo by a zero random
            // value, leaves the seed as the current time in milliseconds.
            seed = System.currentTimeMillis();
        } finally {
            
            try {
                if (random != null) {
                    random = null;
                }
            }catch (Exception e) {
                // do nothing.
            }
        }

        return seed;
    }
    
    public void shuffle(){
      // Use scrambled seed
      Random random = new Random(this.generateSeed());
      
        for(short i = 0;i<tiles.length;i++){
            // This is a Fisher-Yates pass: j is drawn from i to 135, so each position swaps with
            // itself or a later one, and tiles already placed are never moved again. For example,
            // at i = 130, nextInt(6) picks j from 130 to 135.
            short j = (short)(i + random.nextInt(TILE_COUNT - i));
            byte tmp = tiles[i];
            tiles[i] = tiles[j];
            tiles[j] = tmp;
        }
        // Resetting both counters after reordering makes draws, replacements and the dora scan
        // start again on the new order.
        wallIndex = 0;
        replacementCount = 0;
    }
}
