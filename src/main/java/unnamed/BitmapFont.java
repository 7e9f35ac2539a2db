/*
 * Renders strings with a bitmap font whose glyphs come from one or more GlyphRange image strips.
 * load reads a map file and turns each RANGE tag into a GlyphRange. measure adds up each
 * character's advance, its range's gap and the tracking. drawText measures first so it can apply
 * the horizontal anchor, then walks the characters, letting each range draw its glyph and return
 * the next pen x.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    public static BitmapFont load(String mapFile, int id) {
        String s = Sprite.readText(mapFile);
        // One string per RANGE tag, in file order; the cast below relies on the elements being
        // strings.
        Vector fonttags = XmlTags.extractAllTags("RANGE", s);

        BitmapFont bmf = new BitmapFont();

        bmf.style = 0;
        bmf.ranges = new GlyphRange[fonttags.size()];
        for (int i = 0; i < fonttags.size(); i++) {
            bmf.ranges[i] = new GlyphRange(
                    (String) fonttags.elementAt(i), true);
        }

        if (bmf.style != 0) bmf.tracking++;

        return bmf;
    }

    private BitmapFont() {
    }

    private GlyphRange[] ranges;

    /**
     * The first range in file order that covers ch wins, so with overlapping ranges the earlier
     * tag is used; null means no range covers ch.
     */
    private GlyphRange findGlyph(char ch) {
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].containsChar(ch)) return ranges[i];
        }
        return null;
    }

    public final int measure(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            GlyphRange range = this.findGlyph(ch);
            // Example: "AB" with advances 5 and 6, gap 1 and tracking 0 measures (5+1)+(6+1) = 13;
            // an uncovered character adds 0 here.
            w += (range == null ? 0
                    : (range.getAdvance(ch) + range.gap));
        }

        // Tracking is added for every character, covered or not, just as drawText adds it per
        // character.
        if (tracking != 0) w += (s.length() * tracking);

        return w;
    }

    public final int getHeight() {
        // Only the first range's image sets the line height; the heights of the other strips are
        // not checked.
        return ranges[0] != null ? ranges[0].image.getHeight() : 0;
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) return;

        // The string is converted before it is measured, so the width matches the characters that
        // are drawn.
        if (StringUtil.needsConversion(s)) {
            s = StringUtil.convert(s);
        }

        int w = measure(s);
        int xspace = 0;

        if ((anchor & Graphics.HCENTER) != 0) {
            // Example: x 100 and width 40 with HCENTER gives a start x of 80; with RIGHT it would
            // be 60.
            xspace = (x - (w / 2));
        } else if ((anchor & Graphics.RIGHT) != 0) {
            xspace = (x - w);
        } else {
            xspace = x;
        }

        // Any other vertical anchor, such as TOP, leaves y as given.
        if ((anchor & Graphics.VCENTER) != 0) {
            y = (y - getHeight() / 2);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y = (y - getHeight());
        }

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            GlyphRange range = this.findGlyph(ch);

            if (range != null) {
                // drawChar returns the x position after the drawn glyph
                xspace = range.drawChar(g, ch, this.style,
                        xspace, y) + tracking;
            } else {
                // An uncovered character draws nothing but still moves the pen by the tracking.
                xspace += tracking;
            }
        }

    }

    private int style        = 0;
    private int tracking    = 0;

}
