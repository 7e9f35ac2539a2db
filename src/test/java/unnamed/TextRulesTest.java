/*
 * Tests for StringUtil's splitting, entity decoding and Arabic shaping, and for line wrapping in
 * BaseCanvas.wrapText. The bitmap font is loaded once, and the wrap widths are derived from its
 * measure, so the expected lines do not depend on glyph sizes. Each wrapped line must measure
 * strictly less than the width.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of the text helpers: splitting, entity decoding, Arabic shaping and line wrapping. */
@RunWith(EmulatorRunner.class)
public class TextRulesTest {
    private static BitmapFont font;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        font = BitmapFont.load("/textmenufont.map", 0);
    }

    @Test
    public void splitKeepsInnerEmptyPartsAndDropsTrailingOnes() {
        // Empty parts between separators are kept.
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtil.split('|', "a||b"));
        assertArrayEquals(new String[] {"abc"}, StringUtil.split('|', "abc"));
        // A leading empty part is kept and the trailing ones are dropped.
        assertArrayEquals(new String[] {"", "a"}, StringUtil.split('|', "|a||"));
        assertNull(StringUtil.split('|', null));
    }

    @Test
    public void decodeReplacesCharacterReferencesAndEntities() {
        // Only an entity counts as encoded text, not a bare "&".
        assertTrue(StringUtil.isEncoded("a &amp; b"));
        assertFalse(StringUtil.isEncoded("a & b"));
        // Decimal references, hex ones with "x" or "X" and the five named entities are decoded;
        // "&foo;" and a lone "&" stay as they are.
        assertEquals("AB C&<>\"' &foo; & x", StringUtil.decode("&#65;&#x42; &#X43;&amp;&lt;&gt;&quot;&apos; &foo; & x"));
    }

    @Test
    public void arabicIsShapedAndPutInDrawingOrder() {
        // beh yeh teh: initial, medial, final, drawn right to left
        assertEquals("\uFE96\uFEF4\uFE91", StringUtil.convert("\u0628\u064A\u062A"));
        // beh alef beh: alef joins only backwards, so the last beh stands alone; meem noon come
        // after the letters without forms; digit and Latin runs keep their reading order
        assertEquals("ab 12 \uFEE6\uFEE3 \uFE8F\uFE8E\uFE91",
                StringUtil.convert("\u0628\u0627\u0628 \u0645\u0646 12 ab"));
        // Alef and hamza do not join each other, so each takes its isolated form, in reversed
        // order.
        assertEquals("\uFE80\uFE8D", StringUtil.convert("\u0627\u0621"));
    }

    @Test
    public void onlyArabicLettersNeedConversion() {
        // U+0620 and U+064B fall outside the letters that are converted, while U+0621 and U+064A
        // are inside.
        assertFalse(StringUtil.needsConversion("abc 12 \u0620\u064B"));
        assertTrue(StringUtil.needsConversion("x\u0621"));
        assertTrue(StringUtil.needsConversion("\u064A"));
    }

    private static void assertLines(String[] expected, Vector lines, int width) {
        assertArrayEquals(expected, lines.toArray());
        for (int i = 0; i < lines.size(); i++) {
            // Strict less-than: every line must be narrower than the given width.
            assertTrue(font.measure((String) lines.elementAt(i)) < width);
        }
    }

    @Test
    public void wrapBreaksAtTheLastFittingSpaceAndAtNewlines() {
        // One pixel more than "aa bb", so that fits but "aa bb cc" does not.
        int width = font.measure("aa bb") + 1;
        assertLines(new String[] {"aa bb", "cc dd", "e"}, BaseCanvas.wrapText(null, "aa bb cc dd e", width, font), width);
        // Both "\n" and "\r\n" force a break and do not appear in the lines.
        assertLines(new String[] {"aa", "bb cc", "dd"}, BaseCanvas.wrapText(null, "aa\nbb cc\r\ndd", width, font), width);
    }

    @Test
    public void wrapSplitsAWordWiderThanTheLine() {
        int width = font.measure("abcd") + 1;
        Vector lines = BaseCanvas.wrapText(null, "abcdefghij k", width, font);
        assertTrue(lines.size() >= 3);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(font.measure((String) lines.elementAt(i)) < width);
            joined.append(lines.elementAt(i));
        }
        // The word is cut into pieces that each fit, and the space where the line breaks is
        // dropped.
        assertEquals("abcdefghijk", joined.toString());
    }
}
