/*
 * Turns keypad presses into characters for a TextInput by multi-tap. Each digit key maps to a
 * candidate string chosen by the TextInput's mode. The same digit pressed again within 750 ms
 * replaces the last character with the next candidate; otherwise a new character is typed if there
 * is room. Star changes the mode while the text is empty, and pound toggles case. The three source
 * tables are built once at class load, and the shared keyMap is rebuilt from them whenever the
 * mode changes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * T9 text input from the keypad
 */
public final class T9Input {
	
	private TextInput textInput = null;
	/**
	 * Shared by all instances and toggled by '#'; it is false again only when the class is loaded.
	 */
	private static boolean uppercase = false;
	
	/**
	 * keyMap and currentMode are static and shared by every instance. Each instance rebuilds them
	 * when the TextInput mode differs from currentMode.
	 */
	private static Hashtable keyMap = new Hashtable();
	
	/**
	 * Three tables by name: "letters" and "numbers" cover all ten digits, while "alternative"
	 * covers only 0 and 1.
	 */
	private static Hashtable mappingTables = new Hashtable();
	/**
	 * Time the last character was typed or cycled; isRepeating and the cycle test compare against
	 * it.
	 */
	private long lastKeyTime = 0;
	/**
	 * Position within the current key's candidate string.
	 */
	private int cycleIndex;
	private String pendingKey;
	/**
	 * Digit whose candidates are being cycled; null when a new press must start a new character.
	 */
	private String lastKey;
	
	static { 
		if (mappingTables.isEmpty()) { 
			mappingTables.clear();
			
			Hashtable tbl = new Hashtable(10);
			tbl.put("0","");
			tbl.put("1","");
			tbl.put("2","ABC");
			tbl.put("3","DEF");
			tbl.put("4","GHI");
			tbl.put("5","JKL");
			tbl.put("6","MNO");
			tbl.put("7","PQRS");
			tbl.put("8","TUV");
			tbl.put("9","WXYZ");
			mappingTables.put("letters", tbl);
			
			tbl = new Hashtable(10);
			tbl.put("0","0");
			tbl.put("1","1");
			tbl.put("2","2");
			tbl.put("3","3");
			tbl.put("4","4");
			tbl.put("5","5");
			tbl.put("6","6");
			tbl.put("7","7");
			tbl.put("8","8");
			tbl.put("9","9");
			mappingTables.put("numbers", tbl);
			
			tbl = new Hashtable(10);
			tbl.put("0", " ");
			tbl.put("1", ".-@");
			mappingTables.put("alternative", tbl);
		}
		
		uppercase = false;
	}
	private static int currentMode;
	
	public T9Input(TextInput textInput) {
		this.textInput = textInput;
		rebuildMap(textInput.getMode());
	}
	
	/**
	 * Keys come from the letters table, so all ten digits are covered. Mode 0 joins letters,
	 * digits and extras: "2" becomes "ABC2", "0" becomes "0 " and "1" becomes "1.-@". Mode 1 keeps
	 * letters only, so 0 and 1 get empty strings. Mode 2 keeps the digit only.
	 */
	private void rebuildMap(int mode) {
		currentMode = mode;
		keyMap.clear();
		Hashtable tbl = (Hashtable)mappingTables.get("letters");
		
		if (tbl == null) {
			return;
		}
		
		Enumeration keys = (mappingTables == null) ? null : ((Hashtable)mappingTables.get("letters")).keys();
		
		Hashtable letters = (Hashtable)mappingTables.get("letters");
		Hashtable numbers = (Hashtable)mappingTables.get("numbers");
		Hashtable alternative = (Hashtable)mappingTables.get("alternative");
		
		switch (mode) {
			case 0:
				while (keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					String candidates = "";
					if (letters.containsKey(key)) {
						candidates = candidates.concat((String)letters.get(key));
					}
					if (numbers.containsKey(key)) {
						candidates = candidates.concat((String)numbers.get(key));
					}
					if (alternative.containsKey(key)) {
						candidates = candidates.concat((String)alternative.get(key));
					}
					keyMap.put(key, candidates);
				}
				
				return;
				
			case 1:
				while (keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					String candidates = "";
					
					if (letters.containsKey(key)) {
						candidates = candidates.concat((String)letters.get(key));
					}

					keyMap.put(key, candidates);
				}
				return;
				
			case 2:
				while (keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					String candidates = "";
					
					if (numbers.containsKey(key)) {
						candidates = candidates.concat((String)numbers.get(key));
					}

					keyMap.put(key, candidates);
				}
				return;
				
			case 4:
				while (keys.hasMoreElements()) {
				}
				return;
				
			// Modes not listed leave keyMap empty, so handleKey returns false for every key.
			default:
				return;
		}
	}
	
	public final boolean isRepeating() {
		if ((System.currentTimeMillis() - lastKeyTime) < 750L) {
			return true;
		}
		return false;
	}
	
	public final boolean handleKey(int key) {
		// The mode may have changed since the last call (for example through star), so the shared
		// map is rebuilt first.
		if (currentMode != textInput.getMode()) {
			rebuildMap(textInput.getMode());
		}
		// convert J2ME key codes to T9 digits
		String str = null;
		// Digit keys are read only while isEditing() is true. Any other key leaves str null, so the
		// method returns false.
		if (textInput.isEditing()) {
			switch (key) {
				case Canvas.KEY_NUM0:
					str = "0";
					break;
				case Canvas.KEY_NUM1:
					str = "1";
					break;
				case Canvas.KEY_NUM2:
					str = "2";
					break;
				case Canvas.KEY_NUM3:
					str = "3";
					break;
				case Canvas.KEY_NUM4:
					str = "4";
					break;
				case Canvas.KEY_NUM5:
					str = "5";
					break;
				case Canvas.KEY_NUM6:
					str = "6";
					break;
				case Canvas.KEY_NUM7:
					str = "7";
					break;
				case Canvas.KEY_NUM8:
					str = "8";
					break;
				case Canvas.KEY_NUM9:
					str = "9";
					break;
				case Canvas.KEY_STAR:
					if (textInput.isEmpty()) {
						// Cycles modes 0, 1, 2 and back to 0, but only while the text is empty.
						// The new map takes effect on the next call. Star and pound leave str
						// null, so the method returns false.
						textInput.setMode((textInput.getMode() + 1) % 3);
					}
					break;
				case Canvas.KEY_POUND:
					uppercase = !uppercase;
					break;
				default:
					break;
			} 
		}
		pendingKey = str;
      
		if (pendingKey == null) {
			return false;
		}
		
		if (keyMap == null || keyMap.isEmpty()) {
			return false;
		}
		
		if (pendingKey != null) {
			String text = textInput.getText();
			// Keys with no candidates, such as 0 and 1 in mode 1, type nothing.
			if ((str = (String)keyMap.get(pendingKey)) == null || str.length() == 0) {
				pendingKey = null;
				return false;
			}
			
			// Candidates are case-folded as a whole: "ABC2" becomes "abc2" when lowercase.
			if (uppercase) {
				str = str.toUpperCase();
			} else {
				str = str.toLowerCase();
			}
			
			// In mode 1, pressing 2 three times quickly gives a, then b, then c, each replacing
			// the last one; a fourth press wraps back to a. Replacing does not check the length
			// limit.
			if (pendingKey.equals(lastKey) && ((System.currentTimeMillis() - lastKeyTime) <= 750L)) {
				if (cycleIndex < str.length() - 1) {
					cycleIndex++;
				} else {
					cycleIndex = 0;
				}
				lastKeyTime = System.currentTimeMillis();
				textInput.replaceLastChar(str.charAt(cycleIndex));
			} else if (text.length() < textInput.getMaxLength()) {
				lastKey = pendingKey;
				cycleIndex = 0;
				lastKeyTime = System.currentTimeMillis();
				textInput.typeChar(str.charAt(cycleIndex));
			}
			
			pendingKey = null;
			// Single-candidate keys, such as digits in mode 2, clear lastKey, so repeated quick
			// presses type a new character each time.
			if (str.length() <= 1) {
				lastKey = null;
			}
		}

		return true;
	}
}
