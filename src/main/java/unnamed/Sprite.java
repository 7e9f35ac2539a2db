package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite utility for bitmap-backed games.
 */
public class Sprite {

    /**
     * Current sequence id.
     */
    private int sequence;

    /**
     * Current frame id.
     */
    private int frame;

    /**
     * Current tick id.
     */
    private int tick;

    /**
     * Images to use in sprite.
     */
    private String imagePath;

    /**
     * Palette use.
     */
    private String palettePath;

    /**
     * Sprite bin file.
     */
    private String binPath;

    /**
     * The frame sheet, once loaded.
     */
    private SpriteSheet spriteSheet;

    /**
     * Array of sequences and indexes tables
     */
    private IndexTable[] sequences;

    /**
     * Creates sprite object.
     *
     * @param spriteName sprite image file
     */
    public Sprite(String spriteName) {
        sequence = 0;
        frame = 0;
        tick = 0;

        String modelXml;
        // A missing or empty model file is reported as a NullPointerException with the message no
        // model.
        if ((modelXml = readText(spriteName)) == null) {
            throw new NullPointerException("no model");
        }

        String spriteXml = XmlTags.extractTag("VIEW", modelXml);

        imagePath = XmlTags.extractTag("PNG", spriteXml);

        palettePath = XmlTags.extractTag("PAL", spriteXml);

        binPath = XmlTags.extractTag("BIN", spriteXml);

        Vector indexTables = new Vector(0, 1);
        String sequenceXml;
        int sequenceIndex = 0;
        // Sequences are read from tags AC:0, AC:1 and so on up to the first absent index, so a gap
        // ends the list. Each holds space-separated offset,length pairs: "3,2 4,5" gives offsets
        // {3, 4} and lengths {2, 5}.
        while ((sequenceXml = XmlTags.extractTag("AC:" + (sequenceIndex++), spriteXml)) != null) {
            String[] rawPairs = StringUtil.split(' ', sequenceXml);
            int[] offsets = new int[rawPairs.length];
            int[] lengths = new int[rawPairs.length];

            for (int i = 0; i < rawPairs.length; i++) {
                String[] pair = StringUtil.split(',', rawPairs[i]);
                try {
                    offsets[i] = Integer.parseInt(pair[0]);
                    lengths[i] = Integer.parseInt(pair[1]);
                } catch (NumberFormatException nfe) {
                    // A non-numeric pair is rethrown as a NullPointerException with the message
                    // nfe2.
                    throw new NullPointerException("nfe2");
                }
            }

            IndexTable table = new IndexTable();
            table.offsets = offsets;
            table.lengths = lengths;
            indexTables.addElement(table);
        }

        // With no AC tags, sequences stays null, so advanceFrame and draw need at least one
        // sequence.
        if (indexTables.size() > 0) {
            sequences = new IndexTable[indexTables.size()];
            indexTables.copyInto(sequences);
        }
    }

    /**
     * Load sprite resources into memory.
     */
    public final void load() {
        // Loads only once; later calls keep the existing sheet.
        if (spriteSheet == null) {
            Image spriteImage = null;
            // A non-empty palette path means the image bytes are recoloured through PaletteDecoder
            // before the image is created.
            if (palettePath != null && !palettePath.equals("")) {
                byte[] spriteBytes = readBytes(imagePath);

                PaletteDecoder decoder = new PaletteDecoder(spriteBytes);
                decoder.decode(readBytes(
                        palettePath), 3);

                spriteImage = Image.createImage(decoder.getPng(), 0, decoder.getPng().length);
            } else {
                try {
                    spriteImage = Image.createImage(imagePath);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            byte[] indexBytes = readBytes(binPath);
            spriteSheet = new SpriteSheet(spriteImage, indexBytes);
        }
    }

    /**
     * Changes the active sequence.
     *
     * @param sequenceId target sequence index
     */
    public final void setSequence(int sequenceId) {
        frame = 0;
        tick = 0;
        sequence = sequenceId;
    }

    /**
     * Advances animation state by one tick.
     *
     * @return true when the current sequence is complete
     */
    public final boolean advanceFrame() {
        boolean isSequenceComplete = false;
        IndexTable table = sequences[sequence];
        // Every frame but the last lasts lengths[frame] + 1 calls: with length 2 the tick goes 0,
        // 1, 2 and the next call moves on. On the last frame, completion is reported and keeps
        // being reported until setSequence.
        if (frame < table.offsets.length - 1) {
            if (tick < table.lengths[frame]) {
                tick++;
            } else {
                tick = 0;
                frame++;
            }
        } else if (tick < table.lengths[frame]) {
            tick++;
        } else {
            isSequenceComplete = true;
        }

        return isSequenceComplete;
    }

    /**
     * Renders the active sprite frame.
     *
     * @param g graphics target
     * @param centerX sprite center x-coordinate
     * @param centerY sprite center y-coordinate
     */
    public final void draw(Graphics g, int centerX, int centerY) {
        IndexTable currentSequence = sequences[sequence];
        // Nothing is drawn until load has created the sheet.
        if (spriteSheet != null) {
            spriteSheet.drawFrame(g, centerX, centerY,
                    currentSequence.offsets[frame]);
        }
    }

    /**
     * Creates an empty sprite.
     */
    public Sprite() {
    }

    /**
     * Reads a resource as a byte array.
     *
     * @param resourcePath resource path
     * @return resource bytes
     */
    public static byte[] readBytes(String resourcePath) {
        byte[] data;
        try {
            ResourceArchiveStream stream = ResourceArchiveStream.open(resourcePath);
            // The whole resource is read with one read call into a buffer sized by available();
            // any exception yields null and a log line.
            data = new byte[stream.available()];
            stream.read(data);
            stream.close();
        } catch (Exception e) {
            data = null;
        }
        if (data == null) {
            System.err.println("Can't load " + resourcePath);
        }
        return data;
    }

    /**
     * Creates an image from an embedded resource path.
     *
     * @param resourcePath image resource path
     * @return image instance, or null if loading fails
     */
    public static Image loadImage(String resourcePath) {
        Image image = null;
        try {
            // Any failure returns null without a log line. The stream is closed either way.
            ResourceArchiveStream stream = ResourceArchiveStream.open(resourcePath);
            try {
                image = Image.createImage(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Reads a resource as UTF-8 text.
     *
     * @param resourcePath resource path
     * @return text content, or null if loading fails
     */
    public static String readText(String resourcePath) {
        String text = null;
        byte[] data;
        // A missing or empty resource gives null.
        if ((data = readBytes(resourcePath)) != null && data.length > 0) {
            try {
                text = new String(data, 0, data.length, "UTF-8");
            } catch (Exception e) {
                text = null;
            }
        }

        return text;
    }

    /**
     * Opens a resource stream from the app archive.
     *
     * @param resourcePath resource path
     * @return opened stream, or null if cannot load
     */
    public static InputStream openStream(String resourcePath) {
        InputStream stream = null;
        byte[] data;

        if ((data = readBytes(resourcePath)) != null) {
            stream = new ByteArrayInputStream(data);
        }
        return stream;
    }
}
