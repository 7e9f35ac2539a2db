package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The game's settings: string values under keys, kept as one record of one record store. The table
 * is read on the first getInstance(), and every write stores the whole table at once.
 */
public final class Preferences {
    private static final String STORE_NAME = "settings";
    private static Preferences instance = null;
    private Hashtable values = new Hashtable();

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
            instance.load();
        }
        return instance;
    }

    private Preferences() {
    }

    public final String getString(String key, String defaultValue) {
        String value = (String) values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A value that is absent or not a number gives the default.
     */
    public final int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, "" + defaultValue));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The default when the key is absent, else true unless the stored value is "false".
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        return !value.equals("false");
    }

    public final void setString(String value, String key) {
        values.put(key, value);
        save();
    }

    public final void setInt(int value, String key) {
        setString("" + value, key);
    }

    /**
     * Stores the value only when the key has none yet.
     */
    public final void initDefaults(String value, String key) {
        if (getString(key, null) == null) {
            setString(value, key);
        }
    }

    /**
     * Writes the whole table as the store's one record: a count, then UTF key and value pairs.
     */
    public final void save() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) values.get(key));
            }
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private void load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.enumerateRecords(null, null, false).nextRecord();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int count = in.readInt(); count > 0; count--) {
                    String key = in.readUTF();
                    values.put(key, in.readUTF());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
