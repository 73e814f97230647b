/**
 * Holds a type byte and a value byte, with constants for the codes 0 to 12
 */
public final class KeywordToken {
    
    //Byte codes 0 to 12
    public static final byte TYPE_0  = 0;
    public static final byte TYPE_1  = 1;
    public static final byte TYPE_2  = 2;
    public static final byte TYPE_3  = 3;
    public static final byte TYPE_4  = 4;
    public static final byte TYPE_5  = 5;
    public static final byte TYPE_6  = 6;
    public static final byte TYPE_7  = 7;
    public static final byte TYPE_8  = 8;
    public static final byte TYPE_9  = 9;
    public static final byte TYPE_10 = 10;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    

    /**
     * Type can be changed later through setType, but value is fixed at construction. Neither is
     * range checked, so any byte is kept, not only the codes 0 to 12.
     */
    private byte type;
    private byte value;

    /**
     * Creates a KeywordToken with the content given
     * @param type the type of the Token made
     * @param value the "value" of the Token made
     */
    public KeywordToken(byte type, byte value){
        this.type = type;
        this.value = value;
        
    }

    public byte getType(){
        return type;
    }

    public byte getValue(){
        return value;
    }

    public void setType(byte type){
        this.type = type;
    }
}
