/*
 * A game cell that holds a type, grid coordinates and a selected flag. It turns the coordinates
 * into pixel positions on a staggered grid and writes itself to, and reads itself from, a
 * "type=..&gridx=..&gridy=.." query string.
 */
package unnamed;

public final class GridLocation {
    /**
     * Both pitches are 23 before the pixel methods subtract their overlaps.
     */
    public static int cellHeight = 2 + 21;
    public static int cellWidth = 2 + 21;

    public int gridX = 6;
    public int gridY = 11;

    public int type = 0;
    public boolean selected = false;

    public GridLocation() {
        type = StringUtil.randomInt(6);
    }

    public GridLocation(int type, int x, int y) {
        this.type = type;
        gridX = x;
        gridY = y;
    }

    /**
     * Alternate rows shift 11 pixels, with GameState.oddRowsShifted choosing which rows shift.
     * Subtracting gridX gives a 22-pixel column pitch, so gridX 2 on row 0 with oddRowsShifted
     * false sits at leftBoundX + 55.
     */
    public final int getPixelX() {
        return (gridX * cellWidth) + Layout.leftBoundX
            + ((gridY + (GameState.oddRowsShifted ? 0 : 1)) % 2 * 11)
            - gridX;
    }

    /**
     * Rows step 23 - 3 = 20 pixels; for example, gridY 3 lands at topBoundY + 60.
     */
    public final int getPixelY() {
        return ((gridY * cellHeight) + Layout.topBoundY
            + (gridY * -3));
    }

    public final String toQueryString() {
        StringBuffer out = new StringBuffer();
        out.append("type=");
        out.append(type);
        out.append("&gridx=");
        out.append(gridX);
        out.append("&gridy=");
        out.append(gridY);
        return out.toString();
    }

    /**
     * Values are read by position (type, gridx, gridy) and the key names are ignored; with fewer
     * than three parts every field stays unchanged.
     */
    public final void parseQuery(String query) {
        String args[] = StringUtil.split('&', query);
        if (args.length < 3) return;
        type = Integer.parseInt(StringUtil.split('=', args[0])[1]);
        gridX = Integer.parseInt(StringUtil.split('=', args[1])[1]);
        gridY = Integer.parseInt(StringUtil.split('=', args[2])[1]);
    }

}
