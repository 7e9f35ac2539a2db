package unnamed;

/**
 * Bounding rectangle for collision detection.
 */
final class Bounds {
   /**
    * All four edges start at 0 and are public for direct assignment.
    */
   public int left = 0;
   public int right = 0;
   public int top = 0;
   public int bottom = 0;

   Bounds(SpriteSheet sprite) {
   }
}
