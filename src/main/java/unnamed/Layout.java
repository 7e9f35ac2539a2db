/*
 * Holds fixed screen positions for the game and the menus, all computed once in the static
 * initializer from RunLoop's screen center and from frame heights in Assets. The fields are static
 * final and are set when Layout is first used. The screen size and those assets must therefore be
 * ready by then, and later size changes do not move these positions.
 */
package unnamed;

public final class Layout {
   public static final int bottomBoundY;
   public static final int cannonY;
   public static final int bottomEdge;
   public static final int rightBoundX;
   public static final int leftBoundX;
   public static final int balloonX;
   public static final int leftInset;
   public static final int messageY;
   public static final int infoX;
   public static final int rightEdge;
   public static final int rightPanelX;
   public static final int shooterY;
   public static final int nextBubbleY;
   public static final int commandBarHeight;
   public static final int menuBubbleX;
   public static final int firstItemY;
   public static final int bottomPad;
   public static final int modelY;
   public static final int levelLabelX;
   public static final int menuRowHeight;
   public static final int levelLabelY;
   public static final int topBoundY;
   public static final int leftPad;
   public static final int handWonY;
   public static final int balloonY;
   public static final int centerX;
   public static final int shooterX;
   public static final int bottomInset;
   public static final int modelX;
   public static final int hintX;
   public static final int nextBubbleX;
   public static final int handLostY;
   public static final int handX;
   public static final int menuFrameX;
   public static final int centerX3;
   public static final int messageX;
   static {
      // The play area spans 111 pixels on each side of the center and 142 above and below it. A
      // center of (120, 160) gives x from 9 to 231 and y from 18 to 302.
      leftBoundX = RunLoop.getCenterX() - 111;
      rightBoundX = RunLoop.getCenterX() + 111;
      topBoundY = RunLoop.getCenterY() - 142;
      bottomBoundY = RunLoop.getCenterY() + 142;
      leftInset = leftBoundX + 1;
      bottomInset = bottomBoundY - 14;
      leftPad = leftBoundX + 24;
      bottomPad = bottomBoundY - 7;
      handX = leftBoundX + 45;
      modelY = bottomBoundY - 8;
      rightEdge = rightBoundX;
      bottomEdge = bottomBoundY - 5;
      centerX = RunLoop.getCenterX();
      cannonY = RunLoop.getCenterY() + 131;
      shooterX = RunLoop.getCenterX() - 11;
      shooterY = RunLoop.getCenterY() + 120 - 11;
      nextBubbleX = RunLoop.getCenterX() - 11;
      nextBubbleY = RunLoop.getCenterY() + 148 - 11;
      levelLabelX = RunLoop.getCenterX() - 31;
      levelLabelY = RunLoop.getCenterY() + 92;
      menuFrameX = RunLoop.getCenterX();
      rightPanelX = RunLoop.getCenterX() + 18;
      // The first menu item sits 10 pixels plus the height of the large menu's first frame, less
      // 1, from the top. Rows step by the height of its second frame.
      firstItemY = 10 + Assets.largeMenu.getFrameHeight(0) - 1;
      menuBubbleX = RunLoop.getCenterX() - 71;
      menuRowHeight = Assets.largeMenu.getFrameHeight(1);
      balloonX = RunLoop.getCenterX() + 24;
      balloonY = RunLoop.getCenterY() + 23;
      centerX3 = RunLoop.getCenterX();
      handWonY = RunLoop.getCenterY() - 80;
      infoX = RunLoop.getCenterX() - 68;
      messageY = RunLoop.getCenterY() + 31;
      messageX = RunLoop.getCenterX() + 24;
      hintX = RunLoop.getCenterX() + 25;
      modelX = RunLoop.getCenterX();
      handLostY = RunLoop.getCenterY() - 60;
      // The command bar is as tall as the first command frame plus 5 pixels.
      commandBarHeight = Assets.commands.getFrameHeight(0) + 5;
   }

}
