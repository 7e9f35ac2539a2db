/*
 * Keeps the high-score table as a Vector of "name=score" strings, loaded from the Preferences
 * string under "bubblescores" when the object is built and written back as one comma-joined string
 * after every addScore. getInstance creates one shared instance on first call, and getScores hands
 * out the live Vector.
 */
package unnamed;

import java.util.Vector;

/**
 *  Holds the high-score table
 */
public final class BubbleScores {
	
	private static BubbleScores instance = null;
	private Vector scores = null; // String[]
	
	public BubbleScores() {
		scores = new Vector();
		// The stored string is split on commas, and each piece becomes one entry as it stands;
		// "notfound" is the value when nothing is stored.
		load(Preferences.getInstance().getString("bubblescores", "notfound"));
	}
	
	public static BubbleScores getInstance() {
		if (instance == null) {
			instance = new BubbleScores();
		}
		return instance;
	}
        
	/**
	 * The entry count stays the same. The first well-formed entry whose score is not above the new
	 * score is replaced, and everything below moves down one place, so the last entry drops off.
	 * For example, with 50, 40, 30 and a new 45, slot 1 becomes 45, the old 40 moves to slot 2 and
	 * 30 is lost. A tie ranks above the existing entry. If no slot qualifies, the table is
	 * unchanged but is still saved.
	 */
	public final void addScore(String username, int score) {
		System.out.println("addscore");
		int size = scores.size();
		for (int i = 0; i < size; i++) {
			String entry[] = StringUtil.split('=', (String) scores.elementAt(i));
			if (entry.length != 2 || score < Integer.parseInt(entry[1])) {
				continue;
			}
			String pushedDown = (String) scores.elementAt(i);
			scores.removeElementAt(i);
			scores.insertElementAt(username + "=" + score, i);
			// Walks from the bottom up, copying each entry one slot down, so nothing is
			// overwritten before it has been moved.
			for (int j = size - 1; j > i + 1; j--) {
				scores.removeElementAt(j);
				scores.insertElementAt(scores.elementAt(j - 1), j);
			}
			if (i + 1 >= size) {
				break;
			}
			scores.removeElementAt(i + 1);
			scores.insertElementAt(pushedDown, i + 1);
			break;
		}
		save();
	}
        
	private void save() {
		int size = scores.size();
		StringBuffer savestr = new StringBuffer();
		// Puts a comma between entries and none after the last one, matching the split in load.
		for (int i = 0; i < size - 1; i++) {
			savestr.append(scores.elementAt(i)).append(",");
		}
		savestr.append(scores.elementAt(size - 1));
		Preferences.getInstance().setString(savestr.toString(), "bubblescores");
	}
	
        /**
         * Returns the field itself, so a caller's changes alter the table and are included in the
         * next save.
         */
        public final Vector getScores() {
		return scores;
	}

	private void load(String loadstr) {

		System.err.println("de score  " + loadstr);
		String[] entries = StringUtil.split(',', loadstr);
		if (scores == null) {
			return;
		}
		scores.removeAllElements();
		for (int i = 0; i < entries.length; i++) {
			scores.addElement(entries[i]);
		}
	}
}
