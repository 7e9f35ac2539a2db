package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames are lists of cells. Each cell names a source region of the image plus an x,y offset.
 * frameOrder maps a requested frame number to a stored frame.
 */
public class SpriteSheet {
    private Image image;
    private Bounds[] regions;
    private int[] frameOrder;
    private int currentFrame;
    private int frameCount;
    private Table[] frames;
    private int rows;
    private int columns;

    /**
     * The image is cut into 12x12 tiles, row by row, with one tile per frame at offset 0,0. For
     * example, a 48x24 image gives 4 columns, 2 rows and 8 frames, and frame 5 is the tile at
     * 12,12. Sizes that are not multiples of 12 throw IllegalArgumentException.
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
                            Bounds region = new Bounds(this);
                            region.left = x * 12;
                            region.top = y * 12;
                            // right and bottom hold the region's width and height, not edge
                            // coordinates; getWidth and getFrameHeight add them to the offsets.
                            region.right = 12;
                            region.bottom = 12;
                            Cell cell = new Cell(this);
                            cell.index = cellIndex;
                            // lowBound and highBound are the cell's x and y offsets in drawFrame.
                            cell.lowBound = 0;
                            cell.highBound = 0;
                            Table table = new Table(this);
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
     * Big-endian signed 16-bit: bytes FF FE give -2. The archive index, by contrast, is
     * little-endian.
     */
    private static int readShort(byte[] dataBuffer, int pos) {
        return (short) ((dataBuffer[pos] & 0xFF) << 8 | dataBuffer[pos + 1]
                & 0xFF);
    }

    /**
     * After the 4-byte tag: a region count, then 8-byte regions (left, top, width, height), a
     * frame count, and per frame a cell count followed by 6-byte cells (region index, x, y). Only
     * the minimum length is checked, so a truncated buffer throws ArrayIndexOutOfBoundsException.
     */
    private boolean readNibeFormat(byte[] dataBuffer, int pos) {
        if (4 >= dataBuffer.length) {
            return false;
        }
        int frameCount = readShort(dataBuffer, pos);
        pos += 2;
        regions = new Bounds[frameCount];
        for (int i = 0; i < frameCount; i++) {
            Bounds cell = new Bounds(this);
            cell.left = readShort(dataBuffer, pos);
            cell.top = readShort(dataBuffer, pos + 2);
            cell.right = readShort(dataBuffer, pos + 4);
            cell.bottom = readShort(dataBuffer, pos + 6);
            pos += 8;
            regions[i] = cell;
        }
        this.frameCount = readShort(dataBuffer, pos);
        pos += 2;
        frames = new Table[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            int cellCount = readShort(dataBuffer, pos);
            Cell[] cell2op = new Cell[cellCount];
            pos += 2;
            for (int j = 0; j < cellCount; j++) {
                Cell cell2 = new Cell(this);
                cell2.index = readShort(dataBuffer, pos);
                cell2.lowBound = readShort(dataBuffer, pos + 2);
                cell2.highBound = readShort(dataBuffer, pos + 4);
                pos += 6;
                cell2op[j] = cell2;
            }
            frames[i] = new Table(this);
            frames[i].entries = cell2op;
        }
        return true;
    }

    /**
     * Each 12-byte record is one region (left, top, width, height) plus an x,y offset, forming one
     * single-cell frame. A length that is not a multiple of 12 returns false and leaves regions
     * and frames as they were.
     */
    private boolean readRawFrames(byte[] dataBuffer, int pos) {
        if (dataBuffer.length % 12 != 0) {
            return false;
        }
        frameCount = dataBuffer.length / 12;
        regions = new Bounds[frameCount];
        frames = new Table[frameCount];
        for (int i = 0; i < frameCount; i++) {
            Bounds cell = new Bounds(this);
            cell.left = readShort(dataBuffer, pos);
            cell.top = readShort(dataBuffer, pos + 2);
            cell.right = readShort(dataBuffer, pos + 4);
            cell.bottom = readShort(dataBuffer, pos + 6);
            Cell cell2 = new Cell(this);
            cell2.index = i;
            cell2.lowBound = readShort(dataBuffer, pos + 8);
            cell2.highBound = readShort(dataBuffer, pos + 10);
            Table spritesTable = new Table(this);
            spritesTable.entries = new Cell[1];
            spritesTable.entries[0] = cell2;
            regions[i] = cell;
            frames[i] = spritesTable;
            pos += 12;
        }
        return true;
    }

    public SpriteSheet(Image img, byte[] bindata) {
        if (img != null && bindata != null && bindata.length >= 4) {
            // Any other first four bytes select the raw format, which is read from offset 0, so
            // those bytes belong to the first record.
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
        // The frame number goes through frameOrder, and out-of-range numbers throw.
        Table spritesTable = frames[frameOrder[frame]];
        for (int i = 0; i < spritesTable.entries.length; i++) {
            Cell cell2 = spritesTable.entries[i];
            Bounds cell = regions[cell2.index];
            int posX = x + cell2.lowBound;
            int posY = y + cell2.highBound;
            BaseCanvas.drawClippedImage(g, image, cell.left, cell.top,
                    cell.right, cell.bottom, posX, posY);
        }
    }

    /**
     * Width of frame 0: the furthest right edge minus the smallest x offset. Cells at x -2 with
     * width 10 and at x 5 with width 4 give 9 - (-2) = 11.
     */
    public final int getWidth() {
        Table spritesTable1 = frames[frameOrder[0]];
        // A frame with no cells wraps to MIN_VALUE - MAX_VALUE = 1.
        int maxVal = 0x80000000;
        for (int i = 0; i < spritesTable1.entries.length; i++) {
            Cell cell2 = spritesTable1.entries[i];
            Bounds cell = regions[cell2.index];
            maxVal = Math.max(maxVal, cell2.lowBound + cell.right);
        }
        Table spritesTable2 = frames[frameOrder[0]];
        int minVal = 0x7FFFFFFF;
        for (int i = 0; i < spritesTable2.entries.length; i++) {
            Cell cell = spritesTable2.entries[i];
            minVal = Math.min(minVal, cell.lowBound);
        }
        return maxVal - minVal;
    }

    public final int getHeight() {
        return getFrameHeight(0);
    }

    public final int getFrameHeight(int frame) {
        Table spritesTable1 = frames[frameOrder[frame]];
        int maxVal = 0x80000000;
        for (int i = 0; i < spritesTable1.entries.length; i++) {
            Cell cell2 = spritesTable1.entries[i];
            Bounds cell = regions[cell2.index];
            maxVal = Math.max(maxVal, cell2.highBound + cell.bottom);
        }
        Table spritesTable2 = frames[frameOrder[frame]];
        int minVal = 0x7FFFFFFF;
        for (int i = 0; i < spritesTable2.entries.length; i++) {
            Cell cell = spritesTable2.entries[i];
            minVal = Math.min(minVal, cell.highBound);
        }
        return maxVal - minVal;
    }

    public SpriteSheet() {
    }

    /**
     * Steps (distance + increment) / increment toward target, at least 1. With position 0, target
     * 10 and increment 4 it returns 3. An increment of 0 throws ArithmeticException.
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
