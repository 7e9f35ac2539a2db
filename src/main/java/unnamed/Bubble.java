/*
 * Models one bubble as a pixel position, a per-step velocity and a type, used both for the shot in
 * flight and for loose sprites. move advances the position forward or back along its path and
 * keeps it inside the Layout walls, and getRow and getColumn snap that position to the nearest
 * cell of the staggered BubbleBoard grid. serialize and deserialize carry the fields through a
 * key=value text joined by '&'.
 */
package unnamed;

public final class Bubble {
    public int type;
    public double x;
    public double y;
    private int angle;
    private double xSpeed;
    private double ySpeed;

    /**
     * Angle is in degrees and the speed is fixed at 5 px per step; for example 90 gives xSpeed
     * about 0 and ySpeed 5, and since move subtracts ySpeed from y the bubble rises straight up.
     */
    public Bubble(int angle, int type, int x, int y, byte b) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.type = type;
        this.xSpeed = 5.0d * Math.cos((angle * Math.PI) / 180.0d);
        this.ySpeed = 5.0d * Math.sin((angle * Math.PI) / 180.0d);
    }

    /**
     * Velocity is taken as given and angle stays 0, so serialize reports angle=0 for such bubbles.
     */
    public Bubble(int type, int x, int y, int xSpeed, int ySpeed) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.xSpeed = xSpeed;
        this.ySpeed = ySpeed;
    }

    /**
     * Both speeds stay 0, so move leaves this bubble in place apart from wall clamping.
     */
    public Bubble(int type, int x, int y, int unused) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    public Bubble() {
    }

    public final void step() {
        move(false);
    }

    /**
     * reverse true replays the step backwards, retracing the path. The side walls reflect x, while the
     * top only clamps y.
     */
    public final void move(boolean reverse) {
        if (reverse) {
            this.x -= this.xSpeed;
            this.y += this.ySpeed;
        } else {
            this.x += this.xSpeed;
            this.y -= this.ySpeed;
        }
        if (this.x < Layout.leftBoundX) {
            this.x = Layout.leftBoundX;
            this.xSpeed = -this.xSpeed;
        }
        if (this.y < Layout.topBoundY) {
            this.y = Layout.topBoundY;
        }
        // The right test uses the bubble's right edge, x plus cellWidth, so the whole cell stays
        // inside the wall.
        if (this.x + GridLocation.cellWidth >= Layout.rightBoundX) {
            this.x = Layout.rightBoundX - GridLocation.cellWidth;
            this.xSpeed = -this.xSpeed;
        }
    }

    public final int getColumn() {
        int i = (int) (this.x + 0.5d);
        int columns = BubbleBoard.columns;
        int row = getRow();
        int rowShift = 1;
        if (GameState.oddRowsShifted) {
            rowShift = 0;
        }
        // Rows that oddRowsShifted picks sit 11 px further right. Columns are spaced
        // cellWidth-1 px apart and rounded to the nearest one.
        double d = (i - BubbleBoard.gridOriginX - 11 * ((row + rowShift) % 2)) / (GridLocation.cellWidth - 1.0d);
        // Adding 0.5 before truncating rounds to the nearest column; for example, with cellWidth
        // 26 on an unshifted row, 62 px past gridOriginX gives 62 / 25 = 2.48, so column 2.
        double column = (int) (d + 0.5d);
        if (column < 0.0d) {
            column = 0.0d;
        }
        // Shifted rows hold one column fewer, so their last index is columns - 2.
        if (column > (columns - 1) - ((getRow() + rowShift) % 2)) {
            column = (columns - 1) - ((getRow() + rowShift) % 2);
        }
        return (int) column;
    }

    public final int getRow() {
        int i = (int) (this.y + 0.5d);
        // Rows are spaced cellHeight - 3 px apart and rounded the same way, then clamped into 0 to
        // rows - 1.
        double row = (int) (((i - BubbleBoard.gridOriginY) / (GridLocation.cellHeight - 3.0d)) + 0.5d);
        if (row < 0.0d) {
            row = 0.0d;
        }
        if (row > BubbleBoard.rows - 1) {
            row = BubbleBoard.rows - 1;
        }
        return (int) row;
    }

    public final String serialize() {
        StringBuffer bubbleBuffer = new StringBuffer();
        bubbleBuffer.append("type=");
        bubbleBuffer.append(this.type);
        bubbleBuffer.append("&angle=");
        bubbleBuffer.append(this.angle);
        bubbleBuffer.append("&xmove=");
        bubbleBuffer.append(this.xSpeed);
        bubbleBuffer.append("&ymove=");
        bubbleBuffer.append(this.ySpeed);
        bubbleBuffer.append("&xpos=");
        bubbleBuffer.append(this.x);
        bubbleBuffer.append("&ypos=");
        bubbleBuffer.append(this.y);
        return bubbleBuffer.toString();
    }

    /**
     * Fields are read by position in serialize's order, not by key; with fewer than six parts the
     * bubble is left unchanged.
     */
    public final void deserialize(String bubble) {
        String[] arr = StringUtil.split('&', bubble);
        if (arr.length < 6) {
            return;
        }
        this.type = Integer.parseInt(StringUtil.split('=', arr[0])[1]);
        this.angle = Integer.parseInt(StringUtil.split('=', arr[1])[1]);
        this.xSpeed = Double.parseDouble(StringUtil.split('=', arr[2])[1]);
        this.ySpeed = Double.parseDouble(StringUtil.split('=', arr[3])[1]);
        this.x = Double.parseDouble(StringUtil.split('=', arr[4])[1]);
        this.y = Double.parseDouble(StringUtil.split('=', arr[5])[1]);
    }
}
