/*
 * Opens classpath resources as data streams, first looking up the name's last path component in a
 * shared index of archive entries and otherwise opening the resource directly. loadIndex fills
 * that index by reading a 12-byte little-endian header (identifier, index position, index length)
 * and then 64-byte records, each holding a zero-terminated name with its offset at byte 56 and its
 * length at byte 60. An archive hit opens the whole archive, skips to the entry's offset and
 * records the entry, so available() reports the entry's length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceArchiveStream
	extends DataInputStream {

	/**
	 * Filled only by loadIndex and never cleared here. A second load of the same archive appends
	 * duplicates, and lookups take the first match.
	 */
	private static Vector cachedEntries; // TagInfo
	/**
	 * Set only when the stream was opened from an archive entry.
	 */
	private TagInfo entry;
        
        private ResourceArchiveStream(InputStream stream) {
		super(stream);
		entry = null;
	}

        static {
		cachedEntries = new Vector(0, 1);
	}
 
	public static ResourceArchiveStream open(String dataFile) {
		ResourceArchiveStream result = null;
		InputStream inputStream = null;
		TagInfo archEntry = null;

		String[] lst;
		String fileName = dataFile;
		// Only the last '/'-separated component is matched, so "/gfx/a.png" and "a.png" find the
		// same entry.
		if ((lst = StringUtil.split('/', dataFile)) != null) {
			if (lst.length > 0) {
				fileName = lst[lst.length - 1];
			}
		}

		for (int i = 0; i < cachedEntries.size(); i++) {
			TagInfo e = (TagInfo) cachedEntries.elementAt(i);
			if (e.entryName.compareTo(fileName) == 0) {
				archEntry = e;
				break;
			}
		}

		if (archEntry != null) {
			try {
				inputStream = (new Object()).getClass().getResourceAsStream(archEntry.archivePath);
				inputStream.skip(archEntry.offset);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Fallback when there is no index entry or opening the archive failed. A leading '/' is
		// added when missing, so the name is resolved from the classpath root.
		if (inputStream == null) {
			try {
				Object rc = new Object();
				if (dataFile.charAt(0) == '/') {
					inputStream = rc.getClass().getResourceAsStream(dataFile);
				} else {
					inputStream = rc.getClass().getResourceAsStream("/" + dataFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (inputStream != null) {
			result = new ResourceArchiveStream(inputStream);
			if (archEntry != null) {
				result.entry = archEntry;
			}
		}

		// Null when neither route produced a stream.
		return result;
	}

	public final int available()
		throws IOException
	{
		if (entry != null) {
			return entry.length;
		} else {
			return super.available();
		}
	}

	/**
	 * Any failure ends the load silently through the catch. Entries added before the failure stay
	 * in the cache.
	 */
	public static void loadIndex(String dataFile) {
		try {
			int ident;
			int idxPos;
			int idxLen;
			int numEntries;

			byte[] tmp;
			InputStream baseStream;
			InputStream stream;

			baseStream = (new Object()).getClass().getResourceAsStream(dataFile);
			DataInputStream header = new DataInputStream(baseStream);
			tmp = new byte[12];
			header.readFully(tmp);
			baseStream.close();

			ident = readInt(tmp, 0);
			idxPos = readInt(tmp, 4);
			idxLen = readInt(tmp, 8);

			// Only these two identifiers are accepted; any other value aborts the load.
			if (ident != 1397905257 && ident != 1262698832)
				throw new NullPointerException("no ident");

			// Each record is 64 bytes, so an index length of 640 gives 10 records.
			numEntries = idxLen / 64;
			tmp = new byte[idxLen];
			// The archive is opened again because the first stream was closed after the header was
			// read.
			stream = (new Object()).getClass().getResourceAsStream(dataFile);
			DataInputStream data = new DataInputStream(stream);
			stream.skip(idxPos);
			data.readFully(tmp);
			stream.close();

			for (int i = 0; i < numEntries; i++) {
				int k = 0;
				// Counts bytes up to the first zero to get the name length; a record with an empty
				// name is skipped.
				for (; tmp[(i << 6) + k] != 0; k++)
					continue;

				if (k > 0) {
					String tag = new String(tmp, i << 6, k);
					int start = readInt(tmp, (i << 6) + 56);
					int len = readInt(tmp, (i << 6) + 60);
					// A non-positive offset or length aborts the whole remaining load.
					if (len <= 0 || start <= 0)
						throw new NullPointerException("bad pak info");
					TagInfo archEntry = new TagInfo();
					archEntry.archivePath = dataFile;
					archEntry.entryName = tag;
					archEntry.offset = start;
					archEntry.length = len;
					cachedEntries.addElement(archEntry);
				}
			}

		} catch(Exception e) {
			return;
		}
	}

	/**
	 * Reads four bytes least significant first: bytes 10 02 00 00 (hex) give 0x0210 = 528.
	 */
	private static int readInt(byte[] tmp, int ofs) {
		int i = tmp[ofs + 3] & 0xff;
		i <<= 8;
		i |= tmp[ofs + 2] & 0xff;
		i <<= 8;
		i |= tmp[ofs + 1] & 0xff;
		i <<= 8;
		i |= tmp[ofs + 0] & 0xff;
		return i;
	}
}
