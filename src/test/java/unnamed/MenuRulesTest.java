/*
 * Tests, run under EmulatorRunner, for the XML parser and tag extraction, the menu trees built
 * from XML, the edit and switch items, T9 text entry and key-code mapping. Menu's static "slots"
 * command array and T9Input's static "uppercase" flag are shared by every test, so they are read
 * and set through GameDriver reflection. The slots are snapshotted before the first test and
 * written back after the last one. The handler and listener given to buildMenu record activations
 * and menu switches into two vectors, which the assertions then inspect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of the XML config, the menus built from it, T9 text input and key mapping. */
@RunWith(EmulatorRunner.class)
public class MenuRulesTest {
    /**
     * The live array held by Menu, not a copy, so commands installed by any menu show up here for
     * the assertions.
     */
    private static Command[] slots;
    private static Command[] savedSlots;
    private static Object savedCase;

    /**
     * Items passed to the handler's activate, in order; JUnit makes a new instance per test, so
     * each test starts with an empty vector.
     */
    private final Vector activated = new Vector();
    /**
     * Menus reported by the listener; lastElement is the menu that became current most recently.
     */
    private final Vector changed = new Vector();
    private final ItemHandler handler = new ItemHandler() {
        public String label(MenuItem item) {
            return item.getLabel();
        }

        public void activate(MenuItem item) {
            activated.addElement(item);
        }
    };
    private final MenuListener listener = new MenuListener() {
        public void onMenuChanged(Menu menu) {
            changed.addElement(menu);
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        slots = (Command[]) GameDriver.get(Menu.class, "slots");
        // A shallow clone keeps the original Command references so restore can put them back.
        savedSlots = (Command[]) slots.clone();
        savedCase = GameDriver.get(T9Input.class, "uppercase");
        // Forced to lowercase so letter keys type "a" rather than "A" until a test presses "#".
        GameDriver.set(T9Input.class, "uppercase", Boolean.FALSE);
    }

    @AfterClass
    public static void restore() {
        // Copies into the existing array instead of replacing it, because Menu keeps a reference
        // to this same array.
        System.arraycopy(savedSlots, 0, slots, 0, slots.length);
        GameDriver.set(T9Input.class, "uppercase", savedCase);
    }

    @Test
    public void parserBuildsTheTreeWithAttributesAndDecodedText() {
        // The XML declaration and the comment, whose text looks like a tag, are both skipped, so
        // the document ends up with a single child; "&amp;", "&#65;" and "&#x42;" decode to "&",
        // "A" and "B".
        Config doc = new XmlParser().parse("<?xml version=\"1.0\"?><!-- <skip/> --><root a=\"1\" b=\"two\">"
                + "<empty id=\"child\" x=\"y\"/><child id=\"c1\">Tom &amp; Jerry &#65;&#x42;</child>"
                + "<child id=\"c2\"><inner>deep</inner></child></root>");
        assertEquals(1, doc.getChildCount());
        Config root = doc.findChild("root");
        assertEquals("1", root.getAttribute("a"));
        assertEquals("two", root.getAttribute("b"));
        // The self-closing element counts as a child just like the two elements with bodies.
        assertEquals(3, root.getChildCount());
        assertEquals("y", root.getChild(0).getAttribute("x"));
        assertEquals("Tom & Jerry AB", root.getChild(1).getText());
        assertEquals("deep", root.getChild(2).getChild(0).getText());
        assertSame(root.getChild(1), root.findChild("child")); // tag names before ids
        // "c2" is only an id here, so findChild also matches on the id attribute when no tag name
        // matches.
        assertSame(root.getChild(2), root.findChild("c2"));
        assertNull(root.findChild("c3"));
        // A null name gives null instead of an exception.
        assertNull(root.findChild(null));
    }

    @Test
    public void parserKeepsAGreaterThanInTextAndCanBeReused() {
        XmlParser parser = new XmlParser();
        // A bare ">" inside text stays part of the text, and text after the last element adds no
        // child.
        Config doc = parser.parse("<a>1 > 0</a><b/> trailing text");
        assertEquals("1 > 0", doc.findChild("a").getText());
        assertEquals("b", doc.getChild(1).getTagName());
        // Reusing the same parser yields only the new document's content.
        assertEquals("text", parser.parse("<c>text</c>").findChild("c").getText());
    }

    @Test
    public void tagExtractionFindsTheCloseAfterTheOpenAndSkipsNestedPairs() {
        // The leading "</A>" comes before any opening tag and is ignored; extraction runs from the
        // first "<A>" to the close that follows it.
        assertEquals("x", XmlTags.extractTag("A", "</A><A>x</A>"));
        // The nested pair is counted, so the outer close is the one matched and the inner pair
        // plus "y" are returned as they stand.
        assertEquals("<A>x</A>y", XmlTags.extractTag("A", "<A><A>x</A>y</A>"));
        // Each R element's content is returned in document order.
        Vector all = XmlTags.extractAllTags("R", "<R>1</R> <R>2</R>");
        assertEquals(2, all.size());
        assertEquals("2", all.elementAt(1));
    }

    private Menu build() {
        // Five items at the top level, followed by two nested menus that the items refer to by id
        // through their "menu" attribute.
        Config config = new XmlParser().parse("<menu id=\"top\" caption=\"TOP\"><item caption=\"A\" action=\"1\"/>"
                + "<item caption=\"B\" menu=\"sub\"/><edititem caption=\"E\" action=\"3\" value=\"abc\"/>"
                + "<switchitem caption=\"S\" action=\"4\" menu=\"pick\"/><slotitem caption=\"T\" action=\"5\" value=\"x\"/>"
                + "<menu id=\"sub\" caption=\"SUB\"><item caption=\"C\" action=\"7\"/></menu>"
                + "<menu id=\"pick\"><item caption=\"ON\"/><item caption=\"OFF\"/></menu></menu>");
        // Builds from the first "menu" element of the parsed document.
        return MenuItem.buildMenu(config.findChild("menu"), listener, handler);
    }

    private static MenuItem item(Menu menu, int i) {
        // Reads Menu's children vector directly, with no bounds or type checks.
        return (MenuItem) menu.children.elementAt(i);
    }

    @Test
    public void buildMenuMakesOneItemKindPerTag() {
        Menu menu = build();
        assertEquals("TOP", menu.getName());
        // The nested menu elements do not become items, so only the five item tags are counted.
        assertEquals(5, menu.children.size());
        assertSame(MenuItem.class, item(menu, 0).getClass());
        // A plain item's id comes from its action attribute.
        assertEquals(1, item(menu, 0).getId());
        Menu sub = ((ListItem) item(menu, 1)).getSubMenu();
        assertEquals("SUB", sub.getName());
        assertEquals("C", item(sub, 0).getLabel());
        assertEquals("abc", ((TextEditor) item(menu, 2)).getText());
        // switchitem becomes a Slider and slotitem a TextItem.
        assertSame(Slider.class, item(menu, 3).getClass());
        assertSame(TextItem.class, item(menu, 4).getClass());
        assertEquals(5, item(menu, 4).getId());
    }

    @Test
    public void findItemSearchesSubmenusAndInsertItemPutsAtItsIndex() {
        Menu menu = build();
        // "C" sits only in the submenu, so findItem must descend into submenus to find it.
        assertSame(item(((ListItem) item(menu, 1)).getSubMenu(), 0), menu.findItem("C"));
        assertNull(menu.findItem("Z"));
        MenuItem added = new MenuItem(handler, 9, "X");
        // The item lands at index 3 and the former item 3 moves down to 4.
        menu.insertItem(added, 3);
        assertSame(added, item(menu, 3));
        assertSame(menu, added.getOwnerMenu());
        Menu empty = new Menu(listener);
        // Inserting at index 0 into an empty menu works too.
        empty.insertItem(added, 0);
        assertSame(added, item(empty, 0));
    }

    @Test
    public void selectionStopsAtTheEndsUnlessWrapping() {
        Menu menu = build();
        menu.select(0);
        // From index 0, selectPrevious stays at 0 without wrapping.
        menu.selectPrevious();
        assertEquals(0, menu.getSelected());
        for (int i = 0; i < 6; i++) {
            menu.selectNext();
        }
        // Six steps over five items stop at the last index, 4.
        assertEquals(4, menu.getSelected());
        menu.enableWrap(true);
        menu.selectNext();
        // With wrapping on, next from 4 goes to 0 and previous from 0 goes back to 4.
        assertEquals(0, menu.getSelected());
        menu.selectPrevious();
        assertEquals(4, menu.getSelected());
        menu.enableWrap(false);
        menu.selectNext();
        assertEquals(4, menu.getSelected());
    }

    @Test
    public void submenuIsEnteredBySelectAndLeftByTheBackSlot() {
        Menu menu = build();
        Menu sub = ((ListItem) item(menu, 1)).getSubMenu();
        menu.select(1);
        // Key 0 on the ListItem passes it to the handler and makes its submenu current.
        menu.handleKey(0);
        assertSame(item(menu, 1), activated.elementAt(0));
        assertSame(sub, changed.lastElement());
        assertEquals(1, slots[1].getCommandId()); // the shared slots now serve the submenu
        menu.selectNext(); // navigation goes to the submenu, which has one item
        // The parent still reports index 1, because its own selection did not move.
        assertEquals(1, menu.getSelected());
        // Key 1 in the submenu is the back slot: the parent becomes current again and the top menu
        // leaves slot 1 empty.
        sub.handleKey(1);
        assertSame(menu, changed.lastElement());
        assertNull(slots[1]);
        menu.selectNext();
        // Navigation reaches the parent again, so its selection moves from 1 to 2.
        assertEquals(2, menu.getSelected());
    }

    @Test
    public void switchItemStepsWithinItsMenu() {
        // The "pick" menu holds two options, so offset can only be 0 or 1.
        Slider slider = (Slider) item(build(), 3);
        slider.onItemSelected(new Command(6));
        // Command 6 steps forward and stops at offset 1 instead of wrapping.
        slider.onItemSelected(new Command(6));
        assertEquals(new Integer(1), GameDriver.get(slider, "offset"));
        slider.onItemSelected(new Command(7));
        slider.onItemSelected(new Command(7));
        // Command 7 steps back, and the second press stays at 0.
        assertEquals(new Integer(0), GameDriver.get(slider, "offset"));
    }

    @Test
    public void editItemStartsEditingWithCancelClearAndSave() {
        Menu menu = build();
        TextEditor editor = (TextEditor) item(menu, 2);
        menu.select(2);
        menu.handleKey(0); // edit
        assertEquals(Command.CMD_EDIT_CANCEL, slots[0].getCommandId());
        assertEquals(Command.CMD_EDIT_CLEAR, slots[1].getCommandId());
        assertEquals(Command.CMD_EDIT_SAVE, slots[2].getCommandId());
        // Slot 1 is now Clear, which removes the last character: "abc" becomes "ab".
        menu.handleKey(1);
        assertEquals("ab", editor.getText());
        menu.handleKey(0); // cancel
        // Cancel restores the text held before editing began and puts the Edit command back in
        // slot 0.
        assertEquals("abc", editor.getText());
        assertEquals(Command.CMD_EDIT_START, slots[0].getCommandId());
        menu.handleKey(0);
        menu.handleKey(1);
        // Save keeps the edited "ab" and also puts the slots back to Edit.
        menu.handleKey(2); // save
        assertEquals("ab", editor.getText());
        assertEquals(Command.CMD_EDIT_START, slots[0].getCommandId());
    }

    /** A text field for T9Input: digit keys are read while isEditing, as TextEditor does while editing. */
    static class Field implements TextInput {
        String text = "";
        /**
         * Read by T9Input through getMode and written by setMode when "*" is pressed.
         */
        int mode;

        public void typeChar(char c) {
            text += c;
        }

        public void replaceLastChar(char c) {
            // Called when a key is repeated inside the time window, so the text is never empty at
            // that point.
            text = text.substring(0, text.length() - 1) + c;
        }

        public String getText() {
            return text;
        }

        public int getMode() {
            return mode;
        }

        public int getMaxLength() {
            return 12;
        }

        public boolean isEditing() {
            // Always true, so T9Input handles every key it receives.
            return true;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * T9Input lets "*" change the mode only while this returns true.
         */
        public boolean isEmpty() {
            return text.length() == 0;
        }
    }

    private static void press(T9Input t9, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Each character is passed as its own key code, so '2' arrives as 50.
            t9.handleKey(keys.charAt(i));
        }
    }

    @Test
    public void sameKeyWithinTheWindowCyclesItsLetters() {
        Field field = new Field();
        field.mode = 1;
        T9Input t9 = new T9Input(field);
        // Four quick presses of 2 cycle through its letters with replaceLastChar and come back
        // round to "a".
        press(t9, "2222");
        assertEquals("a", field.text);
        // A different key starts a new character even inside the window.
        press(t9, "3");
        assertEquals("ad", field.text);
        // Moving the last key time 800 ms into the past puts the next press outside the window, so
        // a second "d" is appended instead of cycling to "e".
        GameDriver.set(t9, "lastKeyTime", new Long(System.currentTimeMillis() - 800));
        press(t9, "3");
        assertEquals("add", field.text);
        GameDriver.set(t9, "lastKeyTime", new Long(System.currentTimeMillis() - 800));
        // The fourth quick press of 7 lands on "s".
        press(t9, "7777");
        assertEquals("adds", field.text);
        field.mode = 0;
        // In mode 0, four quick presses still leave just one character, "2".
        press(t9, "2222");
        assertEquals("adds2", field.text);
        field.mode = 2;
        press(t9, "9");
        assertEquals("adds29", field.text);
    }

    @Test
    public void starStepsTheModeOnlyWhileEmptyAndPoundTogglesCase() {
        Field field = new Field();
        T9Input t9 = new T9Input(field);
        // With the field empty, "*" steps the mode 0, 1, 2 and back to 0.
        press(t9, "*");
        assertEquals(1, field.mode);
        press(t9, "*");
        assertEquals(2, field.mode);
        press(t9, "*");
        assertEquals(0, field.mode);
        press(t9, "*");
        // "#" toggles the shared uppercase flag, so the next letter is "A".
        press(t9, "#");
        press(t9, "2");
        assertEquals("A", field.text);
        // The field now holds text, so "*" leaves the mode at 1.
        press(t9, "*");
        assertEquals(1, field.mode);
        press(t9, "#");
        // A last key time of 0 is far outside the window, so "2" appends a new lowercase "a"
        // instead of cycling the "A".
        GameDriver.set(t9, "lastKeyTime", new Long(0));
        press(t9, "2");
        assertEquals("Aa", field.text);
    }

    @Test
    public void normalizeKeyPassesDialerDigitAndNegativeKeysOnly() {
        // '#', '*', '0' and '9' in ASCII, plus the negative codes -1 and -10.
        int[] kept = {35, 42, 48, 57, -1, -10};
        for (int i = 0; i < kept.length; i++) {
            assertEquals(kept[i], KeyMapper.normalizeKey(kept[i]));
        }
        // Just outside '0'..'9' (47, 58), below -10, zero and 'A'; every one of these gives
        // Integer.MIN_VALUE.
        int[] dropped = {47, 58, -11, 0, 65};
        for (int i = 0; i < dropped.length; i++) {
            assertEquals(Integer.MIN_VALUE, KeyMapper.normalizeKey(dropped[i]));
        }
    }

    @Test
    public void mapKeyCodeFoldsTheDirectionDigits() {
        int[] from = {50, 56, 52, 54, 53, 51, -6, 100};
        // '2', '8', '4' and '6' become -1 to -4 and '5' becomes -5; '3' and -6 pass through
        // unchanged, and 100 is rejected.
        int[] to = {-1, -2, -3, -4, -5, 51, -6, Integer.MIN_VALUE};
        for (int i = 0; i < from.length; i++) {
            assertEquals(to[i], KeyMapper.mapKeyCode(from[i]));
        }
    }
}
