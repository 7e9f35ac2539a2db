package unnamed;

/**
 * A source region of the sheet image.
 */
final class Bounds {
   /**
    * The region's left and top edges and its size. All four start at 0 and are public for direct
    * assignment.
    */
   public int left = 0;
   public int width = 0;
   public int top = 0;
   public int height = 0;

   Bounds() {
   }
}
