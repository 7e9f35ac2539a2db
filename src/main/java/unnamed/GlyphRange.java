/*
 * Describes one horizontal strip image of glyphs and the metrics used to cut single glyphs from
 * it. The constructor reads U_CODE (either a comma list of hex codes or one hex "first-last"
 * range), GAP, WMAP widths and the IMG path. The widths are summed into offsets so that glyph i
 * fills columns offsets[i] up to offsets[i]+advances[i]. containsChar, getAdvance and drawChar map
 * a character to a glyph index, either by its position in codes or by its distance from firstCode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GlyphRange {
    /**
     * firstCode and lastCode are only used when codes is null.
     */
    private int firstCode = 0;
    private int lastCode = 0;
    /**
     * A non-null codes array selects list mode, where a glyph's index is its position in this
     * array.
     */
    private int[] codes = null;

    private int[] offsets;
    private int[] advances;
    private String imagePath;
    public Image image;
    private int imageHeight;
    public int gap;

    /**
     * Parses one RANGE tag of a bitmap font definition.
     */
    public GlyphRange(String fontTag, boolean ignoreGlyph) {
        // Get and set the range tag
        String ucode = XmlTags.extractTag("U_CODE",
                fontTag);

        // With no hyphen the code is a list: for example "41,42,43" gives codes {0x41, 0x42,
        // 0x43}.
        if (ucode.indexOf('-') == -1) {
            String ucodes[] = StringUtil.split(',', ucode);
            codes = new int[ucodes.length];
            for (int i = 0; i < ucodes.length; i++) {
                codes[i] = Integer.parseInt(ucodes[i], 0x10);
            }
        } else {
            String rng[] = StringUtil.split('-', ucode);
            // A range needs exactly two parts; otherwise both bounds stay 0 and the range covers
            // only code 0.
            if (rng.length == 2) {
                firstCode = Integer.parseInt(rng[0], 0x10);
                lastCode = Integer.parseInt(rng[1], 0x10);
            }
        }

        String gapstr = XmlTags.extractTag("GAP", fontTag);
        try {
            // A GAP that is missing or not numeric falls into the catch and becomes 0.
            gap = Integer.parseInt(gapstr);
        } catch (Exception e) {
            gap = 0;
        }

        // Get the width map
        String widths = XmlTags.extractTag("WMAP", fontTag);
        String widthmap[] = StringUtil.split(',', widths);
        // When there is no width list, offsets, advances and image are all left unset.
        if (widthmap == null) return;

        offsets = new int[widthmap.length];
        advances = new int[widthmap.length];
        int l = 0;
        for (int i = 0; i < widthmap.length; i++) {
            // Example: WMAP "5,7,4" gives offsets {0, 5, 12} and advances {5, 7, 4}.
            offsets[i] = l;
            advances[i] = Integer.parseInt(widthmap[i]);
            l += advances[i];
        }

        // Get and set the Image reference
        imagePath = XmlTags.extractTag("IMG", fontTag);
        try {
            image = Sprite.loadImage(imagePath);
        } catch (Exception e) {
        }
        imageHeight = image.getHeight();
    }

    /**
     * In range mode both bounds count as inside the range.
     */
    public final boolean containsChar(int c) {
        if (codes != null) {
            return indexOfChar(c) != -1;
        }
        return c >= firstCode && c <= lastCode;
    }

    private int indexOfChar(int c) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == c) return i;
        }
        return -1;
    }

    public final int getAdvance(char c) {
        int index = 0;
        if (codes != null) {
            index = indexOfChar(c);
        } else {
            // WMAP widths are read in code order starting at firstCode: with firstCode 0x41, 'C'
            // uses index 2.
            index = c - firstCode;
        }

        return advances[index];
    }

    public final int drawChar(Graphics g, char ch, int style, int x, int y) {
        int index;
        if (codes != null) {
            index = indexOfChar(ch);
        } else {
            index = ch - firstCode;
        }
        // Style 0 draws the glyph once. Style 1 draws it twice, one pixel apart. Styles 2 to 4
        // draw the top and bottom halves with different one-pixel shifts. For an odd height such
        // as 11, each half covers 5 rows starting at rows 0 and 5, so halved draws skip row 10.
        if (style == 0) {
            BaseCanvas.drawClippedImage(g, image, offsets[index], 0, advances[index], imageHeight, x, y);
        }
        else if (style == 1) {
            BaseCanvas.drawClippedImage(g, image, offsets[index], 0, advances[index], imageHeight, x, y);
            BaseCanvas.drawClippedImage(g, image, offsets[index], 0, advances[index], imageHeight, x + 1, y);
        }
        else if (style == 2) {
            BaseCanvas.drawClippedImage(g, image, offsets[index], 0, advances[index], imageHeight / 2, x + 1, y);
            BaseCanvas.drawClippedImage(g, image, offsets[index], imageHeight / 2, advances[index], imageHeight / 2, x, y + imageHeight / 2);
        } else if (style == 3) {
            BaseCanvas.drawClippedImage(g, image, offsets[index], 0, advances[index], imageHeight, x + 1, y);
            BaseCanvas.drawClippedImage(g, image, offsets[index], imageHeight / 2, advances[index], imageHeight / 2, x, y + imageHeight / 2);
        }
        else if (style == 4) {
            BaseCanvas.drawClippedImage(g, image, offsets[index], 0, advances[index], imageHeight, x, y);
            BaseCanvas.drawClippedImage(g, image, offsets[index], imageHeight / 2, advances[index], imageHeight / 2, x + 1, y + imageHeight / 2);
        }
        // The returned x includes the range gap but not the tracking, which BitmapFont adds. Any
        // other style value draws nothing but still moves the pen.
        return x + advances[index] + gap;
    }
}
