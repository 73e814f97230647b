/*
 * Holds three bytes tagged KIND_FIRST, or one byte with a kind chosen by the caller, in a Vector;
 * only the kind can be read back.
 */
import java.util.Vector;

public class ByteTriple {
    public static final byte KIND_FIRST = 0;
    public static final byte KIND_SECOND = 1;
    public static final byte KIND_THIRD = 2;

    private Vector values;
    private byte kind;

    public ByteTriple(Byte x, Byte y, Byte z) {
        this.values = new Vector();
        this.kind = KIND_FIRST;
        this.values.addElement(x);
        this.values.addElement(y);
        this.values.addElement(z);
    }

    /**
     * The kind is stored as given and is not checked against the three constants.
     */
    public ByteTriple(byte k, Byte v) {
        this.values = new Vector();
        this.kind = k;
        this.values.addElement(v);
    }

    public byte getKind() {
        return this.kind;
    }

}
