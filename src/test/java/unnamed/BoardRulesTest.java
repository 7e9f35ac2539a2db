/*
 * Checks the grid rules of BubbleBoard, the scoring, aiming, status, row-shift and save rules of
 * GameState, and how Bubble bounces off the side walls and maps pixels to cells. The class runs
 * inside the emulator and starts the game once through GameDriver. It then snapshots the static
 * fields of GameState and BubbleBoard and writes them back after the class, because these tests
 * set those statics directly and other test classes share them. Before each test the row parity
 * and grid origin are fixed and a fresh board is built; put and matches then fill and query it
 * cell by cell.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of the bubble grid, the game state and the flying bubble. */
@RunWith(EmulatorRunner.class)
public class BoardRulesTest {
    /**
     * Static field values read after the game started: index 0 for GameState, index 1 for
     * BubbleBoard, each in the order getDeclaredFields lists the fields.
     */
    private static Object[][] saved;
    private BubbleBoard board;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        saved = new Object[][] {snapshot(GameState.class, null), snapshot(BubbleBoard.class, null)};
    }

    @AfterClass
    public static void restore() throws Exception {
        // Written back after every test here has run, so a later test class on the shared class
        // loader sees the game's own values, not those the last test left.
        snapshot(GameState.class, saved[0]);
        snapshot(BubbleBoard.class, saved[1]);
    }

    /** Reads the static fields of a class, or writes them back when values is given. */
    private static Object[] snapshot(Class type, Object[] values) throws Exception {
        // The write puts values[i] into fields[i], so it relies on getDeclaredFields listing the
        // fields in the same order as when the snapshot was read.
        Field[] fields = type.getDeclaredFields();
        Object[] result = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            int modifiers = fields[i].getModifiers();
            if (Modifier.isStatic(modifiers)) {
                // Final statics are never written, and instance fields stay null in the result;
                // the read after a write returns the value the field now holds.
                if (values != null && !Modifier.isFinal(modifiers)) {
                    fields[i].set(null, values[i]);
                }
                result[i] = fields[i].get(null);
            }
        }
        return result;
    }

    @Before
    public void emptyBoard() {
        // Pixel positions from GridLocation depend on the parity and the grid origin, which
        // earlier tests and the running game change, so each test starts from the same values and
        // an empty board.
        GameState.oddRowsShifted = true;
        BubbleBoard.gridOriginX = Layout.leftBoundX;
        BubbleBoard.gridOriginY = Layout.topBoundY;
        board = new BubbleBoard();
    }

    private GridLocation put(int type, int column, int row) {
        // grid is indexed row first, then column, while GridLocation takes the column before the
        // row.
        return board.grid[row][column] = new GridLocation(type, column, row);
    }

    /** The matches of a shot of the given type landing on the cell at column, row, as "column,row". */
    private String matches(int type, int column, int row) {
        // The shot is placed at the pixel position of the target cell so collectMatches sees it
        // land there; the cell itself holds a bubble only if the test put one there.
        GridLocation at = new GridLocation(type, column, row);
        return cells(board.collectMatches(new Bubble(type, at.getPixelX(), at.getPixelY(), 0)));
    }

    private static String cells(Vector found) {
        // A TreeSet sorts the "column,row" strings, so the result does not depend on search order;
        // with single-digit values, 4,0 sorts before 4,1 and 5,0.
        TreeSet set = new TreeSet();
        for (int i = 0; i < found.size(); i++) {
            GridLocation cell = (GridLocation) found.elementAt(i);
            set.add(cell.gridX + "," + cell.gridY);
        }
        return set.toString();
    }

    @Test
    public void startCellCountsOnlyWhenReachedBackAndOtherColoursStopTheSearch() {
        put(1, 5, 0);
        // Alone, the start cell is not reported, because no neighbour leads back to it.
        assertEquals("[]", matches(1, 5, 0));
        put(2, 6, 0);
        put(1, 7, 0);
        // 6,0 holds another type, so the search stops there, and 7,0 is never reached although it
        // has the shot's type.
        assertEquals("[]", matches(1, 5, 0));
        put(1, 4, 0);
        put(1, 4, 1);
        // 4,0 and 4,1 link back to 5,0, so the start cell is reached again and counted, three
        // cells in all.
        assertEquals("[4,0, 4,1, 5,0]", matches(1, 5, 0));
    }

    @Test
    public void diagonalNeighboursDependOnRowParityAndToggle() {
        // Two cells of the same type sit diagonally above-left and below-right of 3,2; the row
        // parity decides which of them joins.
        put(1, 3, 2);
        put(1, 2, 1);
        put(1, 4, 3);
        assertEquals("[2,1, 3,2]", matches(1, 3, 2)); // even row: diagonals on column - 1
        // With the parity flipped, even row 2 takes its diagonals on column + 1, so 4,3 joins and
        // 2,1 drops out.
        GameState.oddRowsShifted = false;
        assertEquals("[3,2, 4,3]", matches(1, 3, 2));
        GameState.oddRowsShifted = true;
        // A new board drops the even-row cells, which would otherwise link to the odd-row ones.
        board = new BubbleBoard();
        put(1, 3, 3);
        put(1, 4, 2);
        put(1, 2, 4);
        assertEquals("[3,3, 4,2]", matches(1, 3, 3)); // odd row: diagonals on column + 1
    }

    @Test
    public void orphansAreTheBubblesWithNoPathToRowZero() {
        // Colour does not matter for hanging: 0,0 is on row 0, 0,1 hangs from it, and 1,2 hangs
        // from 0,1 through the even-row diagonal on column - 1. 5,5 and 5,6 only touch each other,
        // and 7,1 has no cell above it, so these three are the orphans.
        put(1, 0, 0);
        put(2, 0, 1);
        put(3, 1, 2);
        put(3, 5, 5);
        put(1, 5, 6);
        put(1, 7, 1);
        assertEquals("[5,5, 5,6, 7,1]", cells(board.findOrphans()));
    }

    @Test
    public void nearBottomMeansRowTenAndEmptyMeansNoCellAtAll() {
        // Type 0 still counts as a bubble: a cell on row 9 is not near the bottom, one on row 10
        // is, and a single cell on row 11 makes the board non-empty.
        assertTrue(board.isEmpty());
        put(0, 9, 9);
        assertFalse(board.isNearBottom());
        put(0, 9, 10);
        assertTrue(board.isNearBottom());
        board = new BubbleBoard();
        put(0, 9, 11);
        assertFalse(board.isEmpty());
    }

    @Test
    public void boardSurvivesSerializeAndDeserialize() {
        // The shooter and next bubbles are saved with the grid. Comparing the two serialized
        // strings covers every cell, and the spot checks show the values really reached the copy.
        board.shooterBubble = new GridLocation(3, 0, 0);
        board.nextBubble = new GridLocation(4, 0, 0);
        put(1, 0, 0);
        put(2, 9, 11);
        put(5, 4, 7);
        BubbleBoard copy = new BubbleBoard();
        copy.deserialize(board.serialize());
        assertEquals(board.serialize(), copy.serialize());
        assertEquals(5, copy.grid[7][4].type);
        assertEquals(4, copy.nextBubble.type);
    }

    @Test
    public void comboAddsAndMissSubtractsByLevel() {
        // Traced: a combo of 5 at level 2 gives 14, the same as (2 x 5 - 3) x 2, the rule JobsTest
        // uses for 4 bubbles. A miss at level 3 then takes 10, leaving 4.
        GameState.score = 0;
        GameState.gameLevel = 2;
        GameState.addScore(5, true);
        assertEquals(14, GameState.score);
        GameState.gameLevel = 3;
        GameState.addScore(0, false);
        assertEquals(4, GameState.score);
    }

    @Test
    public void angleStaysWithinZeroTo180() {
        // 92 + 89 would be 181 and is held at 180; 1 - 2 would be -1 and is held at 0.
        GameState.angle = 90;
        GameState.increaseAngle(2);
        assertEquals(92.0, GameState.angle, 0);
        GameState.increaseAngle(89);
        assertEquals(180.0, GameState.angle, 0);
        GameState.decreaseAngle(179);
        assertEquals(1.0, GameState.angle, 0);
        GameState.decreaseAngle(2);
        assertEquals(0.0, GameState.angle, 0);
    }

    @Test
    public void checkStatusAnswers() {
        // GameState.board is this test's board, so cells put below change what checkStatus sees.
        // An empty board at level 5 returns 3 and raises the level to 6; at level 6 it returns 1
        // and the level stays; a cell on row 9 gives 4 and one on row 10 gives 2.
        GameState.board = board;
        GameState.gameLevel = 5;
        assertEquals(3, GameState.checkStatus());
        assertEquals(6, GameState.gameLevel);
        assertEquals(1, GameState.checkStatus());
        assertEquals(6, GameState.gameLevel);
        put(0, 3, 9);
        assertEquals(4, GameState.checkStatus());
        put(0, 3, 10);
        assertEquals(2, GameState.checkStatus());
    }

    @Test
    public void shiftRowsDownMovesEveryBubbleDownAndKeepsItsPlace() {
        // reset deals a full board. Each shift toggles oddRowsShifted, so the two passes cover
        // both parities.
        GameState.reset();
        for (int shift = 0; shift < 2; shift++) {
            // A bubble on row 10, in column 0 and then column 1, makes sure some cell moves into
            // row 11 in each pass.
            GameState.board.grid[10][shift] = new GridLocation(1, shift, 10);
            boolean oddRowsShifted = GameState.oddRowsShifted;
            GridLocation[][] before = new GridLocation[BubbleBoard.rows][];
            int[][] x = new int[BubbleBoard.rows][BubbleBoard.columns];
            for (int row = 0; row < BubbleBoard.rows; row++) {
                // The rows are cloned before the shift so assertSame can check that the same
                // GridLocation objects moved down, not copies of them.
                before[row] = (GridLocation[]) GameState.board.grid[row].clone();
                for (int column = 0; column < BubbleBoard.columns; column++) {
                    if (before[row][column] != null) {
                        x[row][column] = before[row][column].getPixelX();
                    }
                }
            }
            GameState.shiftRowsDown();
            assertEquals(!oddRowsShifted, GameState.oddRowsShifted);
            for (int row = 0; row < BubbleBoard.rows - 1; row++) {
                for (int column = 0; column < BubbleBoard.columns; column++) {
                    GridLocation moved = GameState.board.grid[row + 1][column];
                    assertSame(before[row][column], moved);
                    if (moved != null) {
                        assertEquals(row + 1, moved.gridY);
                        // Because the parity toggles, each bubble keeps its pixel x on its new
                        // row.
                        assertEquals(x[row][column], moved.getPixelX());
                    }
                }
            }
            // the new top row leaves its last cell empty when it is the row shifted right
            for (int column = 0; column < BubbleBoard.columns; column++) {
                GridLocation top = GameState.board.grid[0][column];
                if (column == 9 && oddRowsShifted) {
                    assertNull(top);
                } else {
                    assertEquals(0, top.gridY);
                }
            }
        }
    }

    @Test
    public void gameStateSurvivesSerializeAndRestore() throws Exception {
        // Values are set away from their defaults, and the flying bubble is stepped once so its x
        // differs from where it started; currentType and nextType are private and set by
        // reflection.
        GameState.reset();
        GameState.score = 321;
        GameState.gameLevel = 4;
        GameState.angle = 47.5;
        GameState.currentBubble = new Bubble(60, 2, 100, 200, (byte) 0);
        GameState.currentBubble.step();
        GameDriver.set(GameState.class, "currentType", new Integer(1));
        GameDriver.set(GameState.class, "nextType", new Integer(2));
        String data = GameState.serialize();
        double x = GameState.currentBubble.x;

        // Everything is reset and zeroed first, so equal output after restore can only come from
        // the saved string.
        GameState.reset();
        GameDriver.set(GameState.class, "currentType", new Integer(0));
        GameDriver.set(GameState.class, "nextType", new Integer(0));
        GameState.currentBubble = new Bubble();
        GameState.restore(data);
        assertEquals(data, GameState.serialize());
        assertEquals(321, GameState.score);
        assertEquals(x, GameState.currentBubble.x, 0);
        // An empty ItemList also survives the round trip, with no items.
        ItemList empty = new ItemList();
        empty.deserialize(empty.serialize());
        assertEquals(0, empty.items.size());
    }

    @Test
    public void sideWallsReverseTheBubble() {
        // Starting two pixels from the left bound at -5 a step, the first step stops at leftBoundX
        // instead of going 3 past it, and the next step runs 5 to the right.
        Bubble left = new Bubble(0, Layout.leftBoundX + 2, 200, -5, 0);
        left.step();
        assertEquals(Layout.leftBoundX, left.x, 0);
        left.step();
        assertEquals(Layout.leftBoundX + 5, left.x, 0);
        // On the right, the limit for x is one cell width inside rightBoundX; the same stop and
        // reversal follow.
        int rightmost = Layout.rightBoundX - GridLocation.cellWidth;
        Bubble right = new Bubble(0, rightmost - 2, 200, 5, 0);
        right.step();
        assertEquals(rightmost, right.x, 0);
        right.step();
        assertEquals(rightmost - 5, right.x, 0);
    }

    @Test
    public void rowAndColumnFollowTheRowOffsetAndStayOnTheGrid() {
        // Cell 3,1 is on an odd row, which is shifted while oddRowsShifted is true; a bubble at
        // its pixel position maps back to row 1, column 3.
        GridLocation shifted = new GridLocation(0, 3, 1);
        Bubble bubble = new Bubble(0, shifted.getPixelX(), shifted.getPixelY(), 0);
        assertEquals(1, bubble.getRow());
        assertEquals(3, bubble.getColumn());
        bubble.y = Layout.topBoundY + 40; // the same x on row 2 is half a cell further right
        assertEquals(4, bubble.getColumn());
        // Once odd rows are unshifted, row 1 lies as row 2 did before, so the same x gives column
        // 4 there too.
        GameState.oddRowsShifted = false;
        bubble.y = Layout.topBoundY + 20;
        assertEquals(4, bubble.getColumn());
        // A far-right x is held at column 9 on an unshifted row but at 8 on a shifted one, which
        // has one cell less; far out in y, the row is held to 11 and 0, and a far-left x to column
        // 0.
        bubble.x = 1000;
        assertEquals(9, bubble.getColumn());
        GameState.oddRowsShifted = true;
        assertEquals(8, bubble.getColumn());
        bubble.x = -1000;
        bubble.y = 1000;
        assertEquals(11, bubble.getRow());
        assertEquals(0, bubble.getColumn());
        bubble.y = -1000;
        assertEquals(0, bubble.getRow());
    }
}
