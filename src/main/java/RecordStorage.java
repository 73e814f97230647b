/*
 * Keeps a string-to-string table in memory and persists it as a single record in a MIDP
 * RecordStore. openStore opens or creates the named store and, if the store holds one record,
 * parses record 1 into the Hashtable. getValue and putValue touch only memory until save writes
 * every entry back, adding the record when the store is empty or overwriting record 1 otherwise.
 * Store errors are swallowed, so callers learn of a failure only through a null from openStore.
 */
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {

    private Hashtable entries;
    private RecordStore store;

    private RecordStorage(String name) throws RecordStoreException {
        entries = new Hashtable();
        store = RecordStore.openRecordStore(name, true);
    }

    public void close() {
        try {
            store.closeRecordStore();
        }
        catch(RecordStoreNotOpenException rsnoe) {
        }
        catch(RecordStoreException rse) {
        }
    }

    /**
     * Each entry is a length byte, the key bytes, a length byte, then the value bytes; key "lv"
     * with value "3" becomes 2, 'l', 'v', 1, '3'. Entries appear in the Hashtable's enumeration
     * order.
     */
    public void save() {
        String key;
        String value;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Enumeration keys = entries.keys();
        while(keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            baos.write((byte) key.length());
            baos.write(key.getBytes(), 0, key.length());
            value = (String) entries.get(key);
            baos.write((byte) value.length());
            baos.write(value.getBytes(), 0, value.length());
        }
        if(recordCount()==0) {
            addRecord(baos.toByteArray());
        }
        else {
            updateRecord(baos.toByteArray());
        }
    }

    private void updateRecord(byte[] rec) {
        try {
            store.setRecord(1, rec, 0, rec.length);
        }
        catch(RecordStoreNotOpenException rsnoe) {
        }
        catch(InvalidRecordIDException irme) {
        }
        catch(RecordStoreException rse) {
        }
    }

    private void addRecord(byte[] rec) {
        try {
            store.addRecord(rec, 0, rec.length);
        }
        catch(RecordStoreNotOpenException rsnoe) {
        }
        catch(RecordStoreException rse) {
        }
    }

    public String getValue(String key) {
        return (String) entries.get(key);
    }

    public void putValue(String key, String value) {
        entries.put(key, value);
    }

    public static RecordStorage openStore(String name) {
        RecordStorage rs = createStore(name);
        // A store that opened but could not be read is closed and reported as null, so a non-null
        // result has its saved entries loaded, or none when the store was empty.
        if(rs!=null && !rs.load()) {
            rs.close();
            rs = null;
        }
        return rs;
    }

    private boolean load() {
        boolean result = true;
        // A count of -1 means the store was not open; 0 leaves the table empty but still succeeds;
        // only a count of 1 triggers a read of record 1.
        byte count = recordCount();
        if(count==-1) {
            result = false;
        }
        else if(count==1) {
            result = loadEntries();
        }
        return result;
    }

    private boolean loadEntries() {
        byte[] rec = readRecord();
        boolean result = false;
        if(rec != null) {
            result = parseEntries(rec);
        }
        return result;
    }

    private boolean parseEntries(byte[] rec) {
        int i = 0;
        byte len;
        int max;
        StringBuffer key;
        StringBuffer value;
        boolean result = true;
        // Reads back the layout written by save, turning each byte into a char; it returns true
        // whenever the loop finishes.
        while(i<rec.length) {
            len = rec[i++];
            max = i + len;
            key = new StringBuffer();
            while(i<max) {
                key.append((char) rec[i++]);
            }
            len = rec[i++];
            max = i + len;
            value = new StringBuffer();
            while(i<max) {
                value.append((char) rec[i++]);
            }
            entries.put(key.toString(), value.toString());
        }
        return result;
    }

    private byte[] readRecord() {
        byte[] record = null;
        try {
            record = store.getRecord(1);
        }
        catch(RecordStoreNotOpenException rsnoe) {
        }
        catch(InvalidRecordIDException irme) {
        }
        catch(RecordStoreException rse) {
        }
        return record;
    }

    private byte recordCount() {
        byte count = -1;
        try {
            // The count stays -1 if the store is not open, which load treats as a failure.
            count = (byte) store.getNumRecords();
        }
        catch(RecordStoreNotOpenException rsnoe) {
        }
        return count;
    }

    private static RecordStorage createStore(String name) {
        RecordStorage rs = null;
        try {
            rs = new RecordStorage(name);
        }
        catch(RecordStoreException rse) {
        }
        return rs;
    }

}
