package unnamed;

/**
 * XML tag information holder.
 */
final class TagInfo {
   /**
    * Plain holder with no behaviour. All fields are public.
    */
   public String tagName;
   public String tagValue;
   public int startPos;
   public int endPos;
}
