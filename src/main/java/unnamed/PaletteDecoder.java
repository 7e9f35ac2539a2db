package unnamed;

/**
 * Recolours a paletted PNG: the given RGB triples become its PLTE chunk, with the chunk's length
 * and CRC set, and the whole PNG file is given back for Image.createImage.
 */
public final class PaletteDecoder {
    private static int[] crcTable = null;
    private byte[] png;

    public PaletteDecoder(byte[] png) {
        this.png = png;
    }

    /**
     * Replaces the PLTE chunk with the triples from offset on. A PNG without PLTE stays as it is.
     */
    public final void decode(byte[] palette, int offset) {
        int length = (palette.length - offset) / 3 * 3;
        // Chunks follow the 8-byte signature: 4-byte length, 4-byte type, data, 4-byte CRC.
        int pos = 8;
        while (pos + 8 <= png.length) {
            int chunkLength = readInt(png, pos);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                int rest = pos + 12 + chunkLength;
                byte[] result = new byte[png.length - chunkLength + length];
                System.arraycopy(png, 0, result, 0, pos);
                writeInt(result, pos, length);
                System.arraycopy(png, pos + 4, result, pos + 4, 4);
                System.arraycopy(palette, offset, result, pos + 8, length);
                writeInt(result, pos + 8 + length, crc(result, pos + 4, length + 4));
                System.arraycopy(png, rest, result, pos + 12 + length, png.length - rest);
                png = result;
                return;
            }
            pos += 12 + chunkLength;
        }
    }

    /**
     * The whole PNG file.
     */
    public final byte[] getPng() {
        return png;
    }

    private static int readInt(byte[] data, int pos) {
        return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
    }

    private static void writeInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >>> 24);
        data[pos + 1] = (byte) (value >>> 16);
        data[pos + 2] = (byte) (value >>> 8);
        data[pos + 3] = (byte) value;
    }

    // The CRC-32 that PNG chunks carry, over the chunk type and data.
    private static int crc(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int c = 0xffffffff;
        for (int i = offset; i < offset + length; i++) {
            c = crcTable[(c ^ data[i]) & 0xff] ^ (c >>> 8);
        }
        return c ^ 0xffffffff;
    }
}
