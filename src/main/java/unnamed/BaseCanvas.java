/*
 * Static drawing helpers for MIDP canvases share one recorded screen size and one optional bitmap
 * font. setFont decides whether drawString and drawText go to that bitmap font or to the Graphics
 * object's own font. The same kind of font object is passed to wrapText to measure lines. wrapText
 * breaks text at spaces and line breaks, and hands words too wide for a line to splitWord.
 * drawClippedImage narrows the clip to draw part of an image, and fillAlphaRect draws translucent
 * rectangles one row at a time.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen size is static, so the most recent constructor or setSize call sets it for every
 * caller of the static getters.
 */
public abstract class BaseCanvas extends Canvas {
   protected static int screenWidth;
   protected static int screenHeight;
   /**
    * Set only by setFont; while it is non-null, drawString sends all text to it instead of
    * Graphics.drawString.
    */
   private static BitmapFont customFont = null;

   public BaseCanvas(int width, int height) {
      screenWidth = width;
      screenHeight = height;
   }

   public BaseCanvas() {
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
   }

   public static void setSize(int width, int height) {
      screenWidth = width;
      screenHeight = height;
   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   public static int getCenterX() {
      return screenWidth >> 1;
   }

   public static int getCenterY() {
      return screenHeight >> 1;
   }

   public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
      g.drawImage(img, x, y, anchor);
   }

   public static void drawString(Graphics g, String text, int x, int y, int anchor) {
      if (customFont == null) {
         g.drawString(text, x, y, anchor);
      } else {
         customFont.drawText(g, text, x, y, anchor);
      }
   }

   /**
    * A BitmapFont is only recorded and leaves the Graphics font as it was. Any other object clears
    * the bitmap font and is cast to Font, so a value of another type throws ClassCastException.
    */
   public static void setFont(Graphics g, Object font) {
      if (font instanceof BitmapFont) {
         customFont = (BitmapFont)font;
      } else {
         customFont = null;
         g.setFont((Font)font);
      }
   }

   /**
    * Returns the width in pixels of text in either kind of font; the bitmap path gives 0 for null
    * text, and the Font path asks stringWidth.
    */
   private static int measureString(Object font, String text) {
      if (font instanceof BitmapFont) {
         return text != null && text != "" ? ((BitmapFont)font).measure(text) : 0;
      } else {
         return ((Font)font).stringWidth(text);
      }
   }

   public static void setColor(Graphics g, int color) {
      g.setColor(color);
   }

   /**
    * Draws the width-by-height region of img that starts at (srcX, srcY), with its top-left corner
    * at (destX, destY), limited to the current clip, and then puts the caller's clip back.
    */
   public static void drawClippedImage(Graphics g, Image img, int srcX, int srcY, int width, int height, int destX, int destY) {
      if (destX + width >= 0 && destX <= g.getClipX() + g.getClipWidth() && destY + height >= 0 && destY <= g.getClipY() + g.getClipHeight()) {
         int origClipX = g.getClipX();
         int origClipY = g.getClipY();
         int origClipWidth = g.getClipWidth();
         int origClipHeight = g.getClipHeight();
         int newClipX = destX > g.getClipX() ? destX : g.getClipX();
         int newClipY = destY > g.getClipY() ? destY : g.getClipY();
         // The clip is narrowed to where the region and the old clip overlap. With a clip at x 0
         // and width 240, destX 230 with width 30 gives 10 here. destX -10 with width 30 gives 30
         // here, less 10 below, so 20 pixels starting at x 0.
         int clipWidth = destX + width > g.getClipX() + g.getClipWidth() ? g.getClipX() + g.getClipWidth() - destX : width;
         int clipHeight = destY + height > g.getClipY() + g.getClipHeight() ? g.getClipY() + g.getClipHeight() - destY : height;
         if (destX < g.getClipX()) {
            clipWidth -= g.getClipX() - destX;
         }

         if (destY < g.getClipY()) {
            clipHeight -= g.getClipY() - destY;
         }

         boolean clipSet = false;
         // A width or height of zero or less means no overlap, so nothing is drawn, but the clip
         // is still restored.
         if (clipWidth > 0 && clipHeight > 0) {
            g.setClip(newClipX, newClipY, clipWidth, clipHeight);
            clipSet = true;
         }

         if (clipSet) {
            // The whole image is placed offset by the source origin, and the clip limits output to
            // the region.
            g.drawImage(img, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
         }

         g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
      }

   }

   /**
    * Null text draws nothing. Encoded text is decoded first, then passed through convert.
    */
   public static void drawText(Graphics g, String text, int x, int y, int anchor) {
      if (text != null) {
         String displayText = text;
         if (StringUtil.isEncoded(text)) {
            String decoded = StringUtil.decode(text);
            displayText = StringUtil.convert(decoded);
         } else if (StringUtil.needsConversion(text)) {
            displayText = StringUtil.convert(text);
         }

         drawString(g, displayText, x, y, anchor);
      }
   }

   /**
    * Cuts one word into pieces that fit maxWidth. A run grows one character at a time; once it is
    * too wide, the run is emitted without its last character and the next run starts at that
    * character. When two characters fit, "abcd" gives "ab" and "cd".
    */
   private static Vector splitWord(String word, int maxWidth, Object font) {
      Vector wrappedLines = new Vector();
      int startPos = 0;
      int currentLength = 0;
      char[] chars = word.toCharArray();

      while (startPos + currentLength < chars.length) {
         if (currentLength > 0) {
            int width = measureString(font, new String(chars, startPos, currentLength));
            if (width > maxWidth) {
               wrappedLines.addElement(new String(chars, startPos, currentLength - 1));
               startPos = startPos + currentLength - 1;
               currentLength = 0;
            }
         }

         ++currentLength;
         if (startPos + currentLength == chars.length) {
            // The last run is measured too; if it is too wide, its last character goes alone.
            if (currentLength > 1 && measureString(font, new String(chars, startPos, currentLength)) > maxWidth) {
               wrappedLines.addElement(new String(chars, startPos, currentLength - 1));
               startPos = startPos + currentLength - 1;
               currentLength = 1;
            }
            wrappedLines.addElement(new String(chars, startPos, currentLength));
         }
      }

      return wrappedLines;
   }

   /**
    * Returns new lines, each narrower than maxWidth. startPos marks where the current line begins,
    * and lastSpace marks the latest space up to which the line still fits. A line is emitted only
    * when the next piece overflows, a line break comes or the text runs out. With one unit per
    * character and maxWidth 6, "aa bb cc" gives "aa bb" and "cc".
    */
   public static Vector wrapText(Vector existingLines, String text, int maxWidth, Object font) {
      Vector result = new Vector();
      if (text != null && text != "") {
         boolean moreText = true;
         int startPos = 0;
         int lastSpace = -1;

         while(moreText) {
            // All three searches start just past the last accepted space, so accepted spaces stay
            // inside the line being built.
            int spacePos = text.indexOf(' ', lastSpace != -1 ? lastSpace + 1 : startPos);
            int newlinePos = text.indexOf('\n', lastSpace != -1 ? lastSpace + 1 : startPos);
            int carriageReturnPos = text.indexOf('\r', lastSpace != -1 ? lastSpace + 1 : startPos);
            // A carriage return directly before a newline counts as one break at the carriage
            // return; a lone carriage return is not a break.
            if (carriageReturnPos != -1 && newlinePos == carriageReturnPos + 1) {
               newlinePos = carriageReturnPos;
            }

            int width;
            // No whitespace in this paragraph. Output segment or mid-word break.
            if (spacePos == -1 && newlinePos == -1) {
               if (startPos < text.length()) {
                  String segment = text.substring(startPos);
                  width = measureString(font, segment);
                  // The test is strict, so a segment exactly maxWidth wide goes to the next line
                  // or to splitWord.
                  if (width < maxWidth) {
                     result.addElement(segment);
                  } else if (lastSpace != -1) {
                     result.addElement(text.substring(startPos, lastSpace));
                     startPos = lastSpace + 1;
                     lastSpace = -1;
                     continue;
                  } else {
                     Vector parts = splitWord(segment, maxWidth, font);

                     for(int i = 0; i < parts.size(); ++i) {
                        result.addElement(parts.elementAt(i));
                     }
                  }

                  moreText = false;
                  continue;
               }

               moreText = false;
               continue;
            }

            // Space comes before newline. Evaluate boundary
            if (spacePos != -1 && newlinePos != -1 && spacePos < newlinePos
               || spacePos != -1 && newlinePos == -1) {
               String segment = text.substring(startPos, spacePos);
               width = measureString(font, segment);
               if (width < maxWidth) {
                  lastSpace = spacePos;
                  continue;
               }

               // The line ends at the last space that fit, and the search restarts from the
               // character after that space.
               if (lastSpace != -1) {
                  result.addElement(text.substring(startPos, lastSpace));
                  startPos = lastSpace + 1;
                  lastSpace = -1;
                  continue;
               }

               // A single word wider than maxWidth is split across lines, and the next line starts
               // after the space that ended the word.
               Vector parts = splitWord(segment, maxWidth, font);

               for(int i = 0; i < parts.size(); ++i) {
                  result.addElement(parts.elementAt(i));
               }

               startPos = spacePos + 1;
               continue;
            }

            // Hard break/newline explicitly found
            String segment = text.substring(startPos, newlinePos);
            width = measureString(font, segment);
            if (width < maxWidth) {
               result.addElement(segment);
               // Skips the line break, and also skips the newline when the break was a carriage
               // return and newline pair.
               startPos = newlinePos + 1 + (carriageReturnPos == newlinePos ? 1 : 0);
               lastSpace = -1;
               continue;
            }

            if (lastSpace != -1) {
               result.addElement(text.substring(startPos, lastSpace));
               startPos = lastSpace + 1;
               lastSpace = -1;
               continue;
            }

            Vector parts = splitWord(segment, maxWidth, font);

            for(int i = 0; i < parts.size(); ++i) {
               result.addElement(parts.elementAt(i));
            }

            startPos = newlinePos + 1 + (carriageReturnPos == newlinePos ? 1 : 0);
         }

         result.trimToSize();
         return result;
      } else {
         return result;
      }
   }

   /**
    * Alpha 255 uses a plain fillRect. Otherwise one row of ARGB pixels is built as an image and
    * drawn on every row, so that it blends where drawRGB would overwrite. Alpha 0x80 with color
    * 0xFF0000 gives 0x80FF0000. The top byte of color must be zero, since the alpha is ORed over it.
    */
   public static void fillAlphaRect(Graphics g, int x, int y, int width, int height, int alpha, int color) {
      if (alpha == 255) {
         g.setColor(color);
         g.fillRect(x, y, width, height);
      } else {
         int argb = alpha << 24 | color;
         int[] rgbData = new int[width];

         int startX;
         for(startX = rgbData.length - 1; startX >= 0; --startX) {
            rgbData[startX] = argb;
         }

         // Only the left and top edges are cut at 0: x -10 with width 50 becomes x 0 with width
         // 40. A rectangle lying wholly off the left or top returns without drawing.
         if (x < 0) {
            width += x;
            x = 0;
         }

         if (width <= 0) {
            return;
         }

         if (y < 0) {
            height += y;
            y = 0;
         }

         if (height <= 0) {
            return;
         }

         Image row = Image.createRGBImage(rgbData, width, 1, true);
         for(int i = 0; i < height; ++i) {
            g.drawImage(row, x, y + i, Graphics.TOP | Graphics.LEFT);
         }
      }

   }
}
