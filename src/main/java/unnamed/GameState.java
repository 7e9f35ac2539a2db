package unnamed;

/**
* Current game state data for save/restore.
*/
public final class GameState {
   /**
    * The row shiftRowsDown copies next. It starts at the second-to-last board row.
    */
   private static int currentRow = BubbleBoard.rows - 2;
   public static boolean oddRowsShifted = true;
   private static int currentType;
   private static int nextType;
   public static int firedBubbles = 0;
   public static ItemList movingSprites;
   public static int gameLevel = 1;
   public static int score = 0;
   private static int maxAngle = 180;
   public static double angle;
   public static int rowLimit = 5;
   public static Bubble currentBubble;
   public static BubbleBoard board;
   private static int pendingCount = 0;

   public static void reset() {
      gameLevel = 1;
      movingSprites = new ItemList();
      board = new BubbleBoard();
      board.reset();
      angle = 90.0D;
      currentType = StringUtil.randomInt(gameLevel + 2);
      nextType = StringUtil.randomInt(gameLevel + 2);
      // The colour type is stored in each bubble's type field. swapTypes keeps the same pairing.
      board.shooterBubble.type = currentType;
      board.nextBubble.type = nextType;
      firedBubbles = 0;
      currentRow = BubbleBoard.rows - 2;
      score = 0;
   }

   /**
    * Clamped to at most 180 degrees. decreaseAngle clamps the other end at 0.
    */
   public static void increaseAngle(int delta) {
      angle += delta;
      if (angle > maxAngle) {
         angle = maxAngle;
      }
   }

   private static void refillTopRow() {
      board.fillTopRow(oddRowsShifted);
      if (oddRowsShifted) {
         oddRowsShifted = false;
      } else {
         oddRowsShifted = true;
      }

   }

   /**
    * With combo, score gains (2*bubblesCleared - 3) * gameLevel, so 5 cleared at level 2 adds 14.
    * Without combo, it loses 3*level + level/2, so level 3 loses 10.
    */
   public static void addScore(int bubblesCleared, boolean combo) {
      if (combo) {
         score += bubblesCleared * gameLevel + (bubblesCleared - 3) * gameLevel;
      } else {
         score -= 3 * gameLevel + gameLevel / 2;
      }
   }

   public static void decreaseAngle(int delta) {
      angle -= delta;
      if (angle < 0.0D) {
         angle = 0.0D;
      }

   }

   public static void swapTypes() {
      currentType = nextType;
      nextType = board.randomColor();
      board.nextBubble.type = nextType;
      board.shooterBubble.type = currentType;
   }

   /**
    * Moves each row from currentRow up to row 0 one row lower, then refills the top row through
    * refillTopRow, which then flips oddRowsShifted. Always returns false.
    */
   public static boolean shiftRowsDown() {
      while(true) {
         if (currentRow >= 0) {
            for(int col = 0; col < BubbleBoard.columns; ++col) {
               // Working upward from the lowest source row copies every row down before the row
               // above overwrites it. Each moved bubble's row (gridY) is incremented.
               board.grid[currentRow + 1][col] = board.grid[currentRow][col];
               if (board.grid[currentRow + 1][col] != null) {
                  board.grid[currentRow + 1][col].gridY++;
               }

               board.grid[currentRow][col] = null;
            }

            --currentRow;
            continue;
         }

         refillTopRow();
         currentRow = BubbleBoard.rows - 1;
         --currentRow;
         if (currentRow < 0) {
            currentRow = BubbleBoard.rows - 2;
            refillTopRow();
            break;
         }

         return false;
      }

      return false;
   }

   /**
    * Returns 2 when the board is near the bottom. It returns 3 for a cleared board below level 6,
    * advancing the level here, and 1 for a cleared board at level 6 or above. Otherwise it returns
    * 4.
    */
   public static int checkStatus() {
      if (board.isNearBottom()) {
         return 2;
      } else {
         if (board.isEmpty()) {
            if (gameLevel < 6) {
               ++gameLevel;
               return 3;
            }

            return 1;
         }

         return 4;
      }
   }

   public static int randomOffset() {
      return StringUtil.randomInt(10) - 5;
   }

   public static int randomNegativeOffset() {
      return -1 * (StringUtil.randomInt(10) + 10);
   }
   
   /**
    * Fields are joined by '$' in the fixed order restore reads by index, so both must change
    * together. No serialized part may itself contain '$'. A missing sprite is written as "null".
    */
   public static String serialize() {
      StringBuffer sb = new StringBuffer();
      sb.append(currentRow);
      sb.append('$');
      sb.append(movingSprites.serialize());
      sb.append('$');
      sb.append(firedBubbles);
      sb.append('$');
      sb.append(currentType);
      sb.append('$');
      sb.append(nextType);
      sb.append('$');
      sb.append(board.serialize());
      sb.append('$');
      sb.append(gameLevel);
      sb.append('$');
      sb.append(score);
      sb.append('$');
      sb.append(angle);
      sb.append('$');
      if (currentBubble != null) {
         sb.append(currentBubble.serialize());
      } else {
         sb.append("null");
      }
      sb.append('$');
      sb.append(oddRowsShifted);
      return sb.toString();
   }
   
   /**
    * Expects the eleven fields written by serialize. A shorter split array throws
    * ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
    */
   public static void restore(String data) {
      String[] vals = StringUtil.split('$', data);
    
      System.out.println("gamepalye=");
      System.out.println("currentRow=" + vals[0]);
      System.out.println("movingSprites=" + vals[1]);
      System.out.println("firedBubbles=" + vals[2]);
      System.out.println("currentType=" + vals[3]);
      System.out.println("nextType=" + vals[4]);
      System.out.println("GB=" + vals[5]);
      System.out.println("gameLevel=" + vals[6]);
      System.out.println("score=" + vals[7]);
      System.out.println("angle=" + vals[8]);
      System.out.println("currentBubble=" + vals[9]);
      
      System.out.println("-------------------------------------------------");
      
      
      
      currentRow = Integer.parseInt(vals[0]);
      
      movingSprites = new ItemList();
      // A field ending in "null" is treated as absent and left empty.
      if(!vals[1].endsWith("null")) {
         movingSprites.deserialize(vals[1]);
      }
      
      firedBubbles = Integer.parseInt(vals[2]);
      currentType = Integer.parseInt(vals[3]);
      nextType = Integer.parseInt(vals[4]);
      board = new BubbleBoard();
      board.deserialize(vals[5]);
      gameLevel = Integer.parseInt(vals[6]);
      score = Integer.parseInt(vals[7]);
      angle = Double.parseDouble(vals[8]);
      // When the sprite field is "null", no bubble is in flight.
      if(!vals[9].endsWith("null")) {
         currentBubble = new Bubble();
         currentBubble.deserialize(vals[9]);
      } else {
         currentBubble = null;
      }
      // Which rows are offset, so that the board stands as it was saved.
      oddRowsShifted = vals[10].equals("true");
   }
}
