package unnamed;

/**
 * Where one entry lies in a resource archive: the archive's path, the entry's name, and the
 * entry's offset and length in bytes.
 */
final class TagInfo {
   /**
    * Plain holder with no behaviour. All fields are public.
    */
   public String archivePath;
   public String entryName;
   public int offset;
   public int length;
}
