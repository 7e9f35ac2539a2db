/*
 * Keeps the list of available locales and a string table for the current one, loaded when first
 * needed. loadLocales must run first: it fills the matching ids and names from "locale" children
 * and picks the saved LANG preference, or the system language, as the default. translate loads
 * "/strings.<id>" when it is first called and looks up keys in lowercase, returning the input when
 * no entry exists. setLocale saves the new id and drops the table so that the next translate
 * reloads it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Localizer {
    /**
     * ids and names match by index, with one entry per locale.
     */
    private static Vector ids = new Vector();
    private static Vector names = new Vector();
    private static int defaultIndex = 0;
    private static int currentIndex = 0;

    private static Hashtable strings = null;

    public static void loadLocales(Config localeCfg) {
        Config[] locales = findChildren(localeCfg, "locale");
        // If no LANG preference is saved, the first two characters of microedition.locale are
        // used.
        String lang = Preferences.getInstance().getString("LANG", getSystemLanguage());
        if (locales == null) return;
        for (int i = 0; i < locales.length; i++) {
            String id = locales[i].getAttribute("id");
            ids.addElement(id);
            names.addElement(locales[i].getAttribute("name"));
            // If no id matches, defaultIndex stays 0, which is the first locale.
            if (id.equals(lang)) defaultIndex = i;
        }
        currentIndex = defaultIndex;
    }

    // Collects the children with the given tag name, or null if there are none.
    private static Config[] findChildren(Config parent, String name) {
        if (name == null) return null;
        Config[] result = null;
        Vector found = new Vector();
        for (int i = 0; i < parent.getChildCount(); i++) {
            Config child = parent.getChild(i);
            if (child.getTagName() != null
                && child.getTagName().equals(name.toLowerCase())) {
                found.addElement(child);
            }
        }
        if (found.size() > 0) {
            result = new Config[found.size()];
            found.copyInto(result);
        }
        return result;
    }

    public static void setLocale(int localeIndex) {
        if (currentIndex == localeIndex) return;
        Preferences.getInstance().setString((String)ids.elementAt(localeIndex),
            "LANG");
        Preferences.getInstance().save();
        currentIndex = localeIndex;
        // Clearing the table makes the next translate call load the file for the new locale.
        strings = null;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static String translate(String in) {
        if (strings == null) {
            String sfile = "strings";
            if (sfile.indexOf('/') == 0) {
                    sfile = sfile.substring(1);
            }

            // When no locales are loaded, the file name comes from the system language, for
            // example "/strings.en".
            if (ids.size() == 0) {
                strings = loadStrings("/" + sfile + "."
                    + getSystemLanguage());
            } else {
                strings = loadStrings("/" + sfile + "."
                    + (String)ids.elementAt(currentIndex));
            }
        }

        // The table keys are the tag names as written, so only lowercase tag names can ever be
        // found.
        String out = (String)strings.get(in.toLowerCase());
        if (out == null) return in;
        return out;
    }

    private static Hashtable loadStrings(String fname) {
        Hashtable newhash = new Hashtable(32);

        XmlParser parser = new XmlParser();
        Config cfg = parser.parseStream(
                ResourceArchiveStream.open(fname), true);
        // A missing or empty file gives an empty table, so translate returns every input
        // unchanged.
        if (cfg == null || cfg.isEmpty()) return newhash;

        for (int i = 0; i < cfg.getChildCount(); i++) {
            Config s = cfg.getChild(i); String name = s.getTagName();
            String value = s.getText();

            // For a repeated tag the first one is kept, and entries without text are skipped.
            if (name == null || newhash.containsKey(name)
                || value == null) continue;
            newhash.put(name, value);
        }

        return newhash;
    }

    // Get the current system language.
    private static String getSystemLanguage() {
        return System.getProperty("microedition.locale").substring(0, 2);
    }
}
