/*
 * Holds the bubble grid with the shooter and next bubbles, and answers questions about it: pixel
 * collision, same-type clusters, cells cut off from row 0, occupancy of row 10 and emptiness.
 * findNeighbors defines adjacency from row parity and GameState.oddRowsShifted. collectSameColor
 * and floodFromTop walk that adjacency recursively, sharing each cell's selected flag, which
 * collectMatches and findOrphans clear first. serialize and deserialize convert the shooter, next
 * bubble and occupied cells to a '|'-separated string and back.
 */
package unnamed;

import java.util.Vector;

/**
 * Bubble grid indexed [row][column], where null means an empty cell. Odd rows are offset, and
 * whether the shift goes left or right depends on GameState.oddRowsShifted.
 */
public final class BubbleBoard {

	public GridLocation shooterBubble;
	public GridLocation nextBubble;
	public static int columns = 10;
	public static int rows = 12;
	/**
	 * Sized from rows and columns when the board is built, so later changes to those statics do
	 * not resize it.
	 */
	public GridLocation grid[][] = new GridLocation[rows][columns];
	public static int gridOriginX = Layout.leftBoundX;
	public static int gridOriginY = Layout.topBoundY;

	public final void reset() {

		gridOriginX = Layout.leftBoundX;
		gridOriginY = Layout.topBoundY;

		shooterBubble = new GridLocation();
		nextBubble = new GridLocation();
		GameState.oddRowsShifted = true;
		

		// Only rows 0 to 7 are filled, and the last column is skipped on odd rows to match the
		// offset layout that oddRowsShifted = true describes.
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < columns; column++) {
				if ((column == columns - 1) && (row % 2 != 0)) {
				} else {
					grid[row][column] = new GridLocation(
							(StringUtil.randomInt(GameState.gameLevel + 2)),
							column, row);
				}
			}

		}

	}

	/**
	 * Reports a hit when the bubble lies under 22 pixels from any occupied cell's pixel position.
	 * For example, offsets of 12 and 18 give sqrt(468), about 21.6, which is a hit.
	 */
	public final boolean hitsBubble(Bubble bbl) {

		for (int column = columns - 1; column >= 0; column--) {
			for (int row = rows - 1; row >= 0; row--) {
				GridLocation cell = grid[row][column];
				if (cell != null) {
					double distance;
					distance = Math.sqrt((bbl.x - cell
							.getPixelX())
							* (bbl.x - cell.getPixelX())
							+ (bbl.y - cell.getPixelY())
							* (bbl.y - cell.getPixelY()));
					if (distance < 22) {
						return true;

					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns only occupied, in-bounds cells: up to four straight neighbours and two diagonals on
	 * the side chosen by parity. The relation is symmetric, so the walks rely on the selected flag
	 * to avoid looping.
	 */
	private Vector findNeighbors(int column, int row) {

		Vector neighbors = new Vector();

		if ((row > 0) && (grid[row - 1][column] != null)) {

			neighbors.addElement(grid[row - 1][column]);
		}
		if ((row < rows - 1) && (grid[row + 1][column] != null)) {

			neighbors.addElement(grid[row + 1][column]);
		}
		if ((column > 0) && (grid[row][column - 1] != null)) {

			neighbors.addElement(grid[row][column - 1]);
		}
		if ((column < columns - 1) && (grid[row][column + 1] != null)) {

			neighbors.addElement(grid[row][column + 1]);
		}

		// With oddRowsShifted true, row 2 takes diagonals at column - 1 and row 3 at column + 1.
		// With it false, the two sides swap.
		if (((row + (GameState.oddRowsShifted ? 0 : 1)) % 2) == 0) {
			if ((column > 0) && (row > 0) && (grid[row - 1][column - 1] != null)) {

				neighbors.addElement(grid[row - 1][column - 1]);
			}
			if (	(column > 0) && (row < (rows - 1))	&&	(grid[row + 1][column - 1] != null)) {

				neighbors.addElement(grid[row + 1][column - 1]);
			}
		} else {
			if (	(column < (columns - 1)) && (row < (rows - 1))	&&	(grid[row + 1][column + 1] != null)) 
			
			{
				neighbors.addElement(grid[row + 1][column + 1]);

			}
			if (	(column < (columns - 1)) && (row > 0)	&&	(grid[row - 1][column + 1] != null))
			
			{
				neighbors.addElement(grid[row - 1][column + 1]);

			}
		}

		return neighbors;
	}

	/**
	 * The start cell is not marked first, so a same-type cell at the shooter's position is added
	 * when a matching neighbour's search reaches back to it.
	 */
	public final Vector collectMatches(Bubble shooterBubble) {

		Vector matches = new Vector();

		// Both searches share the selected flag, so it must be cleared before each one.
		for (int column = 0; column < columns; column++) {
			for (int row = 0; row < rows; row++) {
				if (grid[row][column] != null) {
					grid[row][column].selected = false;
				}
			}
		}

		collectSameColor(matches, shooterBubble.getColumn(),
				shooterBubble.getRow(), shooterBubble.type);
		return matches;
	}

	/**
	 * Returns occupied cells that have no chain of occupied cells, of any type, leading to row 0.
	 * Row 0 cells are marked before flooding so the floods never re-enter them.
	 */
	public final Vector findOrphans() {

		Vector result = new Vector();

		for (int column = 0; column < columns; column++) {
			for (int row = 0; row < rows; row++) {
				if (grid[row][column] != null) {
					grid[row][column].selected = false;
				}
			}

		}

		for (int column = 0; column < columns; column++) {

			if (grid[0][column] != null) {
				grid[0][column].selected = true;
				floodFromTop(column, 0);
			}

		}

		for (int column = 0; column < columns; column++) {
			for (int row = 0; row < rows; row++) {

				if ((grid[row][column] != null)
						&& (grid[row][column].selected == false)) {
					result.addElement(grid[row][column]);
				}
			}

		}

		return result;
	}

	/**
	 * Checks row 10 only, so a bubble in row 11 alone does not count.
	 */
	public final boolean isNearBottom() {

		for (int column = 0; column < columns; column++) {
			if (grid[10][column] != null) {

				return true;

			}
		}

		return false;
	}

	/**
	 * Overwrites row 0. randomColor reads the grid, so cells already placed in this row count
	 * toward later picks. The lastColumnEmpty flag leaves the last column empty, as odd rows do.
	 */
	final void fillTopRow(boolean lastColumnEmpty) {

		for (int column = 0; column < columns; column++) {
			grid[0][column] = new GridLocation(randomColor(), column, 0);
		}

		if (lastColumnEmpty) {
			grid[0][columns - 1] = null;
		}
	}

	final boolean isEmpty() {

		for (int column = 0; column < columns; column++) {
			for (int row = 0; row < rows; row++) {

				if (grid[row][column] != null) {
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Marks all occupied cells reachable from this one, whatever their type. The recursion depth
	 * can reach the number of occupied cells.
	 */
	private void floodFromTop(int column, int row) {

		Vector neighbors = findNeighbors(column, row);

		for (int i = 0; i < neighbors.size(); i++) {
			GridLocation neighbor = (GridLocation) (neighbors.elementAt(i));

			if ((neighbor != null) && (neighbor.selected == false)) {

				neighbor.selected = true;
				floodFromTop(neighbor.gridX, neighbor.gridY);

			}
		}
	}

	/**
	 * Every visited neighbour is marked, even one of another type, so each is tested once per
	 * search. Only same-type cells are collected and searched onward.
	 */
	private void collectSameColor(Vector collected, int column, int row, int type) {

		Vector neighbors = findNeighbors(column, row);

		for (int i = 0; i < neighbors.size(); i++) {
			GridLocation neighbor = (GridLocation) (neighbors.elementAt(i));

			if ((neighbor != null) && (neighbor.selected == false)) {

				neighbor.selected = true;

				if (neighbor.type == type) {
					collected.addElement(neighbor);
					collectSameColor(collected, neighbor.gridX, neighbor.gridY,
							neighbor.type);
				}
			}
		}
	}

	/**
	 * Each occupied cell adds one entry. With three type-1 cells and one type-2 cell, three of the
	 * four possible indexes pick type 1.
	 */
	public final int randomColor() {
		Vector types = new Vector();

		for (int column = 0; column < columns; column++) {
			for (int row = 0; row < rows; row++) {
				if (grid[row][column] != null) {
					types.addElement("" + grid[row][column].type);
				}
			}

		}

		return Integer
				.parseInt(((String) (types.elementAt(StringUtil
						.randomInt(types.size())))));

	}

	/**
	 * Empty cells are left out, so after the two bubbles the parts are the occupied cells in
	 * row-major order, and their count varies.
	 */
	public final String serialize() {

		StringBuffer result = new StringBuffer();
		result.append(shooterBubble.toQueryString());
		result.append("|");
		result.append(nextBubble.toQueryString());
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {

				if (grid[row][column] != null) {
					result.append("|");
					result.append(grid[row][column].toQueryString());
				}
			}
		}

		return result.toString();
	}

	/**
	 * Cells are placed by their own gridY and gridX, and grid cells named in no chunk keep their
	 * current contents.
	 */
	public final void deserialize(String data) {

		String[] chunks = StringUtil.split('|', data);
		shooterBubble = new GridLocation();
		shooterBubble.parseQuery(chunks[0]);

		nextBubble = new GridLocation();
		nextBubble.parseQuery(chunks[1]);
		GridLocation cell = null;

		for (int i = 2; i < chunks.length; i++) {
			cell = new GridLocation();
			cell.parseQuery(chunks[i]);
			grid[cell.gridY][cell.gridX] = cell;

		}

	}

}
