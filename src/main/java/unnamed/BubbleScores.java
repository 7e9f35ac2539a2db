package unnamed;

import java.util.Vector;

/**
 *  Хранит таблицу рекордов
 */
public final class BubbleScores {
	
	private static BubbleScores instance = null;
	private Vector scores = null; // String[]
	
	public BubbleScores() {
		scores = new Vector();
		// With nothing stored, the table is the single entry "notfound". It has no '=', so
		// addScore passes over it.
		load(Preferences.getInstance().getString("bubblescores", "notfound"));
	}
	
	public static BubbleScores getInstance() {
		if (instance == null) {
			instance = new BubbleScores();
		}
		return instance;
	}
        
	/**
	 * Entries are "name=score". The new score goes into the first slot whose score it equals or
	 * beats, and the list keeps its length. If no slot qualifies, nothing changes but the table is
	 * still saved.
	 */
	public final void addScore(String username, int score) {
		System.out.println("addscore");
		Vector vector = scores;
		int vectorsize = vector.size();
		for (int i = 0; i < vectorsize; i++) {
			String tmpstr[] = StringUtil.split('=', (String) vector.elementAt(i));
			if (tmpstr.length != 2 || score < Integer.parseInt(tmpstr[1])) {
				continue;
			}
			String tmpscore = (String) vector.elementAt(i);
			vector.removeElementAt(i);
			vector.insertElementAt(username + "=" + score, i);
			for (int j = vectorsize - 1; j > i + 1; j--) {
				vector.removeElementAt(j);
				vector.insertElementAt(vector.elementAt(j - 1), j);
			}
			if (i + 1 >= vectorsize) {
				break;
			}
			vector.removeElementAt(i + 1);
			vector.insertElementAt(tmpscore, i + 1);
			break;
		}
		scores = vector;
		save();
	}
        
	/**
	 * Entries are joined with commas. At least one entry is expected, because the last one is read
	 * without a size check.
	 */
	private void save() {
		Vector vector = scores;
		int vectorsize = vector.size();
		StringBuffer savestr = new StringBuffer();
		for (int i = 0; i < vectorsize - 1; i++) {
			savestr.append((String) vector.elementAt(i)).append(",");
		}
		savestr.append((String)vector.elementAt(vectorsize - 1));
		Preferences.getInstance().setString(savestr.toString(), "bubblescores");
	}
	
        public final Vector getScores() {
		// This returns the stored Vector itself, so callers' changes alter the table.
		return scores;
	}

	private void load(String loadstr) {

		System.err.println("de score  " + loadstr);
		String[] tmp0 = StringUtil.split(',', loadstr);
		if (scores == null) {
			return;
		}
		scores.removeAllElements();
		for (int i = 0; i < tmp0.length; i++) {
			scores.addElement(tmp0[i]);
		}
	}
}
