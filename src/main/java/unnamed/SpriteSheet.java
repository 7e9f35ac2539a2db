/*
 * Draws sprite frames cut from one image. A frame is a list of cells, each placing one source
 * rectangle of the image at an offset. There are three ways to build a sheet: slicing the image
 * into a 12-pixel grid, reading the "NIBE" binary layout with its own rectangles and multi-cell
 * frames, or reading raw 12-byte records that give one rectangle and offset per frame. Frame
 * numbers go through frameOrder, which every constructor sets as identity. drawFrame draws each
 * cell through BaseCanvas.drawClippedImage, and width and height are measured from the cells'
 * extents. moveToward is a separate stepping helper.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    private Image image;
    /**
     * Source rectangles in image pixels, indexed by Cell.index.
     */
    private Bounds[] regions;
    /**
     * Maps a requested frame number to an index in frames.
     */
    private int[] frameOrder;
    private int currentFrame;
    private int frameCount;
    private Table[] frames;
    /**
     * Set only by the grid constructor.
     */
    private int rows;
    private int columns;

    /**
     * Both image dimensions must be multiples of 12, otherwise IllegalArgumentException is thrown.
     * A 36 by 24 image gives 3 columns, 2 rows and 6 frames, and cell 4 (row 1, column 1) is the
     * region at (12,12). The two int arguments are ignored.
     */
    public SpriteSheet(Image img, int unused1, int unused2) {
        int imageWidth = img.getWidth();
        int imageHeight = img.getHeight();
        if (img != null) {
            if (imageWidth / 12 * 12 == imageWidth) {
                if (imageHeight / 12 * 12 == imageHeight) {
                    image = img;
                    frameCount = imageWidth / 12 * imageHeight / 12;
                    currentFrame = 0;
                    regions = new Bounds[frameCount];
                    frames = new Table[frameCount];
                    frameOrder = new int[frameCount];
                    rows = imageHeight / 12;
                    columns = imageWidth / 12;
                    int y = 0;
                    while (true) {
                        if (y >= rows) {
                            return;
                        }
                        int x = 0;
                        while (x < columns) {
                            int cellIndex = y * columns + x;
                            Bounds region = new Bounds();
                            region.left = x * 12;
                            region.top = y * 12;
                            region.width = 12;
                            region.height = 12;
                            Cell cell = new Cell();
                            cell.index = cellIndex;
                            cell.offsetX = 0;
                            cell.offsetY = 0;
                            Table table = new Table();
                            table.entries = new Cell[1];
                            table.entries[0] = cell;
                            regions[cellIndex] = region;
                            frames[cellIndex] = table;
                            frameOrder[cellIndex] = cellIndex;
                            x++;
                        }
                        y++;
                    }
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Reads a big-endian signed 16-bit value: bytes FF FE (hex) give -2, and 01 00 give 256.
     */
    private static int readShort(byte[] dataBuffer, int pos) {
        return (short) ((dataBuffer[pos] & 0xFF) << 8 | dataBuffer[pos + 1]
                & 0xFF);
    }

    /**
     * Layout after the 4-byte tag: a region count, then 8 bytes per region (left, top, width,
     * height); a frame count, then for each frame a cell count and 6 bytes per cell (region index,
     * x offset, y offset). All values are 16-bit.
     */
    private boolean readNibeFormat(byte[] dataBuffer, int pos) {
        if (4 >= dataBuffer.length) {
            return false;
        }
        int regionCount = readShort(dataBuffer, pos);
        pos += 2;
        regions = new Bounds[regionCount];
        for (int i = 0; i < regionCount; i++) {
            Bounds region = new Bounds();
            region.left = readShort(dataBuffer, pos);
            region.top = readShort(dataBuffer, pos + 2);
            region.width = readShort(dataBuffer, pos + 4);
            region.height = readShort(dataBuffer, pos + 6);
            pos += 8;
            regions[i] = region;
        }
        this.frameCount = readShort(dataBuffer, pos);
        pos += 2;
        frames = new Table[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            int cellCount = readShort(dataBuffer, pos);
            Cell[] cells = new Cell[cellCount];
            pos += 2;
            for (int j = 0; j < cellCount; j++) {
                Cell cell = new Cell();
                cell.index = readShort(dataBuffer, pos);
                cell.offsetX = readShort(dataBuffer, pos + 2);
                cell.offsetY = readShort(dataBuffer, pos + 4);
                pos += 6;
                cells[j] = cell;
            }
            frames[i] = new Table();
            frames[i].entries = cells;
        }
        return true;
    }

    /**
     * Each 12-byte record is one frame: left, top, width, height, then the x and y offsets, and
     * frame i uses region i. For example, 36 bytes give 3 frames. A length that is not a multiple
     * of 12 returns false and sets nothing.
     */
    private boolean readRawFrames(byte[] dataBuffer, int pos) {
        if (dataBuffer.length % 12 != 0) {
            return false;
        }
        frameCount = dataBuffer.length / 12;
        regions = new Bounds[frameCount];
        frames = new Table[frameCount];
        for (int i = 0; i < frameCount; i++) {
            Bounds region = new Bounds();
            region.left = readShort(dataBuffer, pos);
            region.top = readShort(dataBuffer, pos + 2);
            region.width = readShort(dataBuffer, pos + 4);
            region.height = readShort(dataBuffer, pos + 6);
            Cell cell = new Cell();
            cell.index = i;
            cell.offsetX = readShort(dataBuffer, pos + 8);
            cell.offsetY = readShort(dataBuffer, pos + 10);
            Table table = new Table();
            table.entries = new Cell[1];
            table.entries[0] = cell;
            regions[i] = region;
            frames[i] = table;
            pos += 12;
        }
        return true;
    }

    public SpriteSheet(Image img, byte[] bindata) {
        if (img != null && bindata != null && bindata.length >= 4) {
            // The first four bytes select the format: "NIBE" starts the tagged layout after the
            // tag, and anything else is read as raw records from byte 0.
            String str = new String(bindata, 0, 4);
            if (str.equals("NIBE")) {
                readNibeFormat(bindata, 4);
            } else {
                readRawFrames(bindata, 0);
            }
            image = img;
            currentFrame = 0;
            frameOrder = new int[frames.length];
            for (int i = 0; i < frames.length; i++) {
                frameOrder[i] = i;
            }
        } else {
            System.err.println("image = " + img);
            System.err.println("binDate = " + bindata);
            throw new NullPointerException("Sprite: wrong arguments");
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int frame) {
        // Cells are drawn in stored order, so later cells cover earlier ones where they overlap.
        Table table = frames[frameOrder[frame]];
        for (int i = 0; i < table.entries.length; i++) {
            Cell cell = table.entries[i];
            Bounds region = regions[cell.index];
            int posX = x + cell.offsetX;
            int posY = y + cell.offsetY;
            BaseCanvas.drawClippedImage(g, image, region.left, region.top,
                    region.width, region.height, posX, posY);
        }
    }

    /**
     * Measures frame 0 only: rightmost cell edge minus leftmost offset. Cells at x 0 with width 12
     * and at x 10 with width 8 give 18 - 0 = 18.
     */
    public final int getWidth() {
        Table table = frames[frameOrder[0]];
        int maxVal = 0x80000000;
        for (int i = 0; i < table.entries.length; i++) {
            Cell cell = table.entries[i];
            Bounds region = regions[cell.index];
            maxVal = Math.max(maxVal, cell.offsetX + region.width);
        }
        int minVal = 0x7FFFFFFF;
        for (int i = 0; i < table.entries.length; i++) {
            Cell cell = table.entries[i];
            minVal = Math.min(minVal, cell.offsetX);
        }
        return maxVal - minVal;
    }

    public final int getHeight() {
        return getFrameHeight(0);
    }

    /**
     * Same measure taken vertically. A cell at y -4 with height 12 alone gives 8 - (-4) = 12.
     */
    public final int getFrameHeight(int frame) {
        Table table = frames[frameOrder[frame]];
        int maxVal = 0x80000000;
        for (int i = 0; i < table.entries.length; i++) {
            Cell cell = table.entries[i];
            Bounds region = regions[cell.index];
            maxVal = Math.max(maxVal, cell.offsetY + region.height);
        }
        int minVal = 0x7FFFFFFF;
        for (int i = 0; i < table.entries.length; i++) {
            Cell cell = table.entries[i];
            minVal = Math.min(minVal, cell.offsetY);
        }
        return maxVal - minVal;
    }

    public SpriteSheet() {
    }

    /**
     * Steps by (distance + increment) / increment, truncated, toward the target. From 0 to 10 with
     * increment 4 this gives (10+4)/4 = 3, and from 10 to 0 it gives 10 - 3 = 7. With a positive
     * increment the step is at least 1. An increment of 0 divides by zero.
     */
    public static int moveToward(int position, int target, int increment) {
        if (target == position) {
            return position;
        }
        int sign;
        if (target > position) {
            sign = (target - position + increment) / increment;
        } else {
            sign = -1 * ((position - target + increment) / increment);
        }
        if (sign == 0 && target != position) {
            sign = position > target ? -1 : 1;
        }
        return position + sign;
    }
}
