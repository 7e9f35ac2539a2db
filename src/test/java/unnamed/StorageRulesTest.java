/*
 * Tests for the Preferences store, the BubbleScores table, ResourceArchiveStream archives and
 * PaletteDecoder. Preferences is a singleton, so restart clears its static instance and the next
 * getInstance reads the stored data again, which shows whether values were persisted. Every key
 * the tests write is snapshotted once, then put back into the store's "values" table and saved
 * after each test. The archive test writes small archive files next to the test classes and loads
 * their indexes before opening entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of the settings store, the score table, resource archives and palette swapping. */
@RunWith(EmulatorRunner.class)
public class StorageRulesTest {
    /**
     * Every key any test writes, including the one BubbleScores keeps its table under.
     */
    private static final String[] KEYS = {"rules.text", "rules.flag", "rules.int", "rules.default", "bubblescores"};
    private static String[] saved = new String[KEYS.length];

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        for (int i = 0; i < KEYS.length; i++) {
            // A null default marks a key as absent, so the restore step removes it instead of
            // storing a value.
            saved[i] = Preferences.getInstance().getString(KEYS[i], null);
        }
    }

    @After
    public void restoreValues() {
        // Writes straight into the backing Hashtable, then save persists the restored state.
        Hashtable values = (Hashtable) GameDriver.get(Preferences.getInstance(), "values");
        for (int i = 0; i < KEYS.length; i++) {
            if (saved[i] == null) {
                values.remove(KEYS[i]);
            } else {
                values.put(KEYS[i], saved[i]);
            }
        }
        Preferences.getInstance().save();
    }

    private static Preferences restart() {
        GameDriver.set(Preferences.class, "instance", null);
        return Preferences.getInstance();
    }

    @Test
    public void valuesSurviveARestart() {
        // Punctuation, a space and Arabic letters, to check that they survive a save and a reload.
        String text = "a=b,c&d|e$f%g*h \u0628\u064A\u062A";
        // setString takes the value first and the key second.
        Preferences.getInstance().setString(text, "rules.text");
        Preferences.getInstance().setInt(-42, "rules.int");
        Preferences prefs = restart();
        assertEquals(text, prefs.getString("rules.text", null));
        assertEquals(-42, prefs.getInt("rules.int", 0));
    }

    @Test
    public void booleansAndIntsFallBackToTheirDefaults() {
        Preferences prefs = Preferences.getInstance();
        // An absent key returns whichever default is given.
        assertTrue(prefs.getBoolean("rules.flag", true));
        assertFalse(prefs.getBoolean("rules.flag", false));
        prefs.setString("false", "rules.flag");
        assertFalse(prefs.getBoolean("rules.flag", true));
        prefs.setString("no", "rules.flag");
        // Only "false" reads as false; "no" comes back true even against a false default.
        assertTrue(prefs.getBoolean("rules.flag", false));
        assertEquals(7, prefs.getInt("rules.int", 7));
        prefs.setString("x1", "rules.int");
        // A value that is not a number falls back to the default.
        assertEquals(7, prefs.getInt("rules.int", 7));
    }

    @Test
    public void initDefaultsDoesNotOverwrite() {
        Preferences prefs = Preferences.getInstance();
        prefs.initDefaults("first", "rules.default");
        prefs.initDefaults("second", "rules.default");
        // The second initDefaults keeps the stored "first", and the reload shows that value was
        // saved.
        assertEquals("first", restart().getString("rules.default", null));
    }

    private static String[] scores(BubbleScores table) {
        String[] result = new String[table.getScores().size()];
        table.getScores().copyInto(result);
        return result;
    }

    @Test
    public void aScoreTakesTheFirstSlotItEqualsOrBeats() {
        String table = "a=50,b=40,c=30,d=20,e=10";
        Preferences.getInstance().setString(table, "bubblescores");
        BubbleScores scores = new BubbleScores();
        scores.addScore("x", 40);
        // x=40 ties b=40 and goes before it; the table stays at five entries, so e=10 drops off.
        assertArrayEquals(new String[] {"a=50", "x=40", "b=40", "c=30", "d=20"}, scores(scores));
        assertEquals("a=50,x=40,b=40,c=30,d=20", restart().getString("bubblescores", null));
        scores.addScore("y", 20);
        scores.addScore("z", 19);
        // y=20 goes before the tied d=20, which falls off; z=19 beats nothing in a full table and
        // is not added.
        assertEquals("a=50,x=40,b=40,c=30,y=20", Preferences.getInstance().getString("bubblescores", null));
        scores.addScore("w", 30);
        // w=30 goes before c=30, pushing y=20 out.
        assertEquals("a=50,x=40,b=40,w=30,c=30", Preferences.getInstance().getString("bubblescores", null));
    }

    /** Writes a one-entry archive into the test classes directory: header, 4 bytes gap, data, index. */
    private static void pak(String name, int ident, String tag, String data) throws Exception {
        // The data follows the 16-byte header, so for "second" the index starts at 22 and the file
        // is 86 bytes long.
        int index = 16 + data.length();
        byte[] bytes = new byte[index + 64];
        writeInt(bytes, 0, ident);
        writeInt(bytes, 4, index);
        writeInt(bytes, 8, 64);
        System.arraycopy(data.getBytes(), 0, bytes, 16, data.length());
        // The tag name fills the start of a 56-byte field; the rest of it stays zero because new
        // arrays are zero-filled.
        System.arraycopy(tag.getBytes(), 0, bytes, index, tag.length());
        writeInt(bytes, index + 56, 16);
        writeInt(bytes, index + 60, data.length());
        // the runner comes from the test classes directory, outside the emulator
        File dir = new File(EmulatorRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File file = new File(dir, name);
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        // Loads the new archive's index, so its entry can be opened by tag name.
        ResourceArchiveStream.loadIndex("/" + name);
    }

    private static void writeInt(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            // Least significant byte first (little-endian).
            bytes[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static String read(String name) throws Exception {
        ResourceArchiveStream in = ResourceArchiveStream.open(name);
        // Reads the entry in one go, sized by available.
        byte[] data = new byte[in.available()];
        in.readFully(data);
        in.close();
        return new String(data);
    }

    @Test
    public void archiveEntriesAreServedByTagAndOtherNamesAsResources() throws Exception {
        pak("rules-a.pak", 1397905257, "rules-a.txt", "first entry");
        pak("rules-b.pak", 1262698832, "rules-b.txt", "second");
        pak("rules-c.pak", 1262698833, "rules-c.txt", "never");
        assertEquals("first entry", read("rules-a.txt"));
        // The leading directories are ignored, and the entry is matched by its file name.
        assertEquals("second", read("/any/dir/rules-b.txt"));
        // This archive differs from the others in its ident, and its entry is not served.
        assertNull(ResourceArchiveStream.open("rules-c.txt"));
        // A name found in no archive is served as an ordinary resource.
        assertTrue(read("config.xml").startsWith("<defs>"));
    }

    @Test
    public void paletteSwapWritesTheNewTriplesWithTheirCrc() {
        byte[] png = Sprite.readBytes("explosion.png");
        PaletteDecoder decoder = new PaletteDecoder(png);
        // Only bytes 1 to 6 end up in the palette, as two RGB triples.
        decoder.decode(new byte[] {9, 9, 9, 1, 2, 3, 4, 5, 6, 7}, 3);
        byte[] out = decoder.getPng();
        // The 8-byte PNG signature plus the IHDR chunk (length, type and CRC, 12 bytes, and 13
        // data bytes).
        int pos = 8 + 12 + 13; // after the signature and IHDR
        assertEquals("PLTE", new String(out, pos + 4, 4));
        // The PLTE length field must match the two new triples, 6 bytes.
        assertEquals(6, readInt(out, pos));
        byte[] triples = new byte[6];
        System.arraycopy(out, pos + 8, triples, 0, 6);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, triples);
        CRC32 crc = new CRC32();
        // The PNG CRC covers the 4 type bytes and the 6 data bytes, 10 in all.
        crc.update(out, pos + 4, 10);
        assertEquals((int) crc.getValue(), readInt(out, pos + 14));
        Image image = Image.createImage(out, 0, out.length);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // The top-left pixel uses the second palette entry, so it reads back as 4, 5, 6.
        assertEquals(0x040506, rgb[0] & 0xffffff);
    }

    private static int readInt(byte[] data, int at) {
        // Big-endian, as PNG stores its integers.
        return (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | (data[at + 3] & 0xff);
    }
}
