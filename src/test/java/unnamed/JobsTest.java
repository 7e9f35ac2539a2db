/*
 * Plays the whole game through the emulator, one test per job, on the single game that GameDriver
 * started. NAME_ASCENDING runs the jobs in name order, and each job starts on the screen and state
 * the previous one left, so a job that fails or is renamed out of order upsets those after it.
 * Input goes through key, keys and frames, which press keys and run loop passes by hand, and
 * private fields are read and set by reflection through get and set. The helpers at the end build
 * test boards, fire straight up, wait for a gameplay state and count cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.media.Player;

import org.microemu.app.util.MIDletSystemProperties;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * One test a job, in the order a player meets them, on the one running game.
 */
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Key codes passed to RunLoop.keyPressed; when typing, the jobs also pass digit and '#'
     * characters as codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    @BeforeClass
    public static void startGame() throws Exception {
        // GameDriver.start returns at once when the game is already running, so this class and
        // BoardRulesTest share one game.
        start();
    }

    @Test
    public void job01StartLoadsConfigLocalesAndScores() throws Exception {
        // start stopped the loop on the sound prompt; the config, the English texts and the ten
        // default scores were all loaded on the way there.
        assertTrue(current() instanceof SoundPromptScreen);
        assertNotNull(game.runner.Main.getConfig().findChild("menu"));
        assertEquals("Yes", Localizer.translate("ID_YES"));
        assertEquals("Player1=1,Player2=2,Player3=3,Player4=4,Player5=5,Player6=6,Player7=7,Player8=8,Player9=9,Player10=10",
                Preferences.getInstance().getString("bubblescores", null));
        // a phone set to Arabic starts in Arabic while no language is stored
        String locale = MIDletSystemProperties.getProperty("microedition.locale");
        // launch runs startApp again; with the phone locale set to ar and no language stored yet,
        // the game picks the Arabic locale, index 1. The finally puts the property back even if
        // launch fails.
        MIDletSystemProperties.setProperty("microedition.locale", "ar");
        try {
            launch();
        } finally {
            MIDletSystemProperties.setProperty("microedition.locale", locale);
        }
        assertEquals(1, Localizer.getCurrentIndex());
        // Back to locale 0 so that later jobs read English texts.
        Localizer.setLocale(0);
    }

    @Test
    public void job02SoundPromptChoosesSound() {
        // RIGHT_SOFT turns sound off and LEFT_SOFT turns it on, and both queue the splash; the job
        // ends with sound on, which the later menu music checks rely on.
        show(SoundPromptScreen.getInstance());
        frames(1);
        key(RIGHT_SOFT);
        assertFalse(MusicPlayer.isSoundEnabled());
        assertSame(SplashScreen.getInstance(), next());
        show(SoundPromptScreen.getInstance());
        key(LEFT_SOFT);
        assertTrue(MusicPlayer.isSoundEnabled());
        assertSame(SplashScreen.getInstance(), next());
    }

    @Test
    public void job03SplashFadesInItsImagesThenShowsTheMenu() {
        // step enters the splash queued by job02. After 10 frames the corner sample is part way
        // through the fade; 20 frames later it has reached the image colour.
        step();
        frames(10);
        int fading = pixel(5, 5);
        frames(20);
        assertEquals(0x141e5a, pixel(5, 5)); // mrd.png's corner, once the white has gone
        assertTrue(fading != 0x141e5a && fading != 0xffffff);
        until(MainMenuScreen.class, 200);
    }

    @Test
    public void job04MainMenuMovesWrapsAndOpensSubmenus() {
        // Sound has been on since job02, so the menu music plays.
        assertEquals(7, menu().children.size());
        assertEquals(Player.STARTED, state(Assets.menuMusic));
        key(DOWN);
        assertEquals(1, menu().getSelected());
        // From 1, UP goes to 0 and then wraps to the last item, 6; three DOWN wrap on through 0
        // and 1 to 2.
        keys(new int[] {UP, UP});
        assertEquals(6, menu().getSelected());
        keys(new int[] {DOWN, DOWN, DOWN});
        frames(1);
        // Rows are 26 pixels apart starting at y 36, so these two samples fall on rows 2 and 3.
        assertTrue(pixel(59, 36 + 26 * 2) != pixel(59, 36 + 26 * 3)); // the highlight bubble on row 2
        key(FIRE);
        assertEquals("ID_SOUND", menu().getName());
        // RIGHT_SOFT leaves the submenu for the main menu, which still has item 2 selected.
        key(RIGHT_SOFT);
        assertEquals("ID_MAIN_MENU", menu().getName());
        assertEquals(2, menu().getSelected());
    }

    @Test
    public void job05NewGameDealsEightRows() {
        MusicPlayer music = Assets.menuMusic;
        // From item 2, two UP reach item 0, which starts a new game and stops the menu music.
        keys(new int[] {UP, UP, FIRE});
        assertSame(GameplayScreen.getInstance(), next());
        frames(2);
        assertEquals(9, gameState());
        assertTrue(state(music) != Player.STARTED);
        for (int row = 0; row < BubbleBoard.rows; row++) {
            for (int column = 0; column < BubbleBoard.columns; column++) {
                // A new game fills rows 0 to 7; the odd rows, shifted right, have no last cell.
                boolean filled = row < 8 && !(row % 2 == 1 && column == BubbleBoard.columns - 1);
                assertEquals(filled, GameState.board.grid[row][column] != null);
            }
        }
        assertEquals(0, GameState.score);
        assertEquals(1, GameState.gameLevel);
        assertTrue(GameState.board.shooterBubble.type < 3);
    }

    @Test
    public void job06AimTurnsTheCannonAndTheShotBouncesOffTheWall() {
        // Each key turns the cannon by 2 degrees: 90 + 2 = 92, then 92 - 4 = 88. 100 LEFT would
        // pass 180 and are held there; 75 RIGHT from 180 give 180 - 150 = 30.
        key(LEFT);
        assertEquals(92, (int) GameState.angle);
        keys(new int[] {RIGHT, RIGHT});
        assertEquals(88, (int) GameState.angle);
        for (int i = 0; i < 100; i++) {
            key(LEFT);
        }
        assertEquals(180, (int) GameState.angle);
        for (int i = 0; i < 75; i++) {
            key(RIGHT);
        }
        assertEquals(30, (int) GameState.angle);
        board(new int[][] {{0, 0, 0}});
        GameState.board.shooterBubble.type = 1;
        // Firing moves the game to state 6 while the bubble flies, and the shooter slot takes type
        // 10.
        key(FIRE);
        assertEquals(6, gameState());
        assertEquals(10, GameState.board.shooterBubble.type);
        double right = 0;
        // The largest x the flying bubble reaches must be the right wall's limit, one cell width
        // inside rightBoundX; after it lands the board holds the old bubble and the shot.
        for (int i = 0; i < 200 && gameState() == 6; i++) {
            right = Math.max(right, GameState.currentBubble.x);
            frames(1);
        }
        assertEquals(Layout.rightBoundX - GridLocation.cellWidth, (int) right);
        assertEquals(2, count());
    }

    @Test
    public void job07MatchPopsThreeAndDropsWhatHangs() {
        untilState(9);
        // The straight-up type-1 shot joins the two type-1 cells on row 0 to make three, and the
        // type-2 cell at 5,1 is then left with nothing to hang from.
        board(new int[][] {{0, 0, 0}, {0, 4, 1}, {0, 5, 1}, {1, 5, 2}});
        shoot(1);
        untilState(7);
        frames(1);
        assertEquals(5, GameState.score); // (2 x 4 - 3) x level 1
        // Four bubbles count toward the score, three popped and one dropped; only 0,0 stays, and
        // the four gone become moving sprites.
        assertEquals(1, count());
        assertEquals(4, GameState.movingSprites.items.size());
        // The sound played is checked through MusicPlayer's static field current.
        assertSame(Assets.explosionSound, get(MusicPlayer.class, "current"));
    }

    @Test
    public void job08MissesCostPointsAndTheFifthMovesTheRowsDown() {
        untilState(9);
        // A type-1 shot beside a lone type-0 bubble matches nothing: the miss at level 1 takes 3
        // points, 10 to 7, counts one fired bubble and shows a message in state 12.
        board(new int[][] {{0, 0, 0}});
        GameState.firedBubbles = 0;
        GameState.score = 10;
        shoot(1);
        assertEquals(7, GameState.score);
        assertEquals(1, GameState.firedBubbles);
        assertEquals(12, gameState());
        frames(1);
        // The message text holds 4 as a word of its own.
        assertTrue(balloon().indexOf(" 4 ") > 0);
        // Shots 2 to 5 are of types 1, 2, 1 and 2, each fired from a score of 1, and the score
        // ends at 0 rather than going below it.
        for (int shot = 2; shot <= 5; shot++) {
            untilState(9);
            GameState.score = 1;
            shoot(shot % 2 + 1);
        }
        assertEquals(0, GameState.score);
        untilState(9);
        // The fifth miss resets the counter and moves every row down: the bubble from 0,0 is now
        // on row 1, and a new top row has come in.
        assertEquals(0, GameState.firedBubbles);
        assertEquals(1, GameState.board.grid[1][0].gridY);
        assertNotNull(GameState.board.grid[0][1]);
    }

    @Test
    public void job09ClearedBoardGoesToTheNextLevel() {
        untilState(9);
        // The shot makes three with the only two cells and clears the board; state 12 plays the
        // level-complete sound before the next level starts.
        board(new int[][] {{0, 4, 1}, {0, 5, 1}});
        shoot(1);
        untilState(12);
        assertSame(Assets.levelCompleteSound, get(MusicPlayer.class, "current"));
        untilState(9);
        assertEquals(2, GameState.gameLevel);
        // Level 2 deals the same rows as job05: 8 rows of 10 cells, less the 4 missing ends of the
        // odd rows, is 76.
        assertEquals(76, count());
    }

    @Test
    public void job10WinningTheSixthLevelAsksForTheName() {
        // The level is set straight to 6 on the running game, and one shot then clears the board.
        GameState.gameLevel = 6;
        board(new int[][] {{0, 4, 1}, {0, 5, 1}});
        shoot(1);
        until(NameEntryScreen.class, 300);
        // Winning gives outcome 0 and model sequence 1; RIGHT_SOFT leaves the name entry and
        // queues the score screen.
        assertEquals(0, NameEntryScreen.outcome);
        assertEquals(new Integer(1), get(Assets.model, "sequence"));
        key(RIGHT_SOFT);
        assertSame(ScoreScreen.getInstance(), next());
    }

    @Test
    public void job11LosingWhenABubbleReachesRowTen() {
        // needsReset makes the gameplay screen begin a new game when it is shown.
        GameplayScreen.needsReset = true;
        show(GameplayScreen.getInstance());
        untilState(9);
        // With a bubble on row 10, which BoardRulesTest shows is near the bottom, forcing state 11
        // reaches the name entry within ten frames as a loss: outcome 1, sequence 2 and the dead
        // sound.
        GameState.board.grid[10][3] = new GridLocation(1, 3, 10);
        set(GameplayScreen.getInstance(), "state", new Integer(11));
        until(NameEntryScreen.class, 10);
        assertEquals(1, NameEntryScreen.outcome);
        assertEquals(new Integer(2), get(Assets.model, "sequence"));
        assertSame(Assets.deadSound, get(MusicPlayer.class, "current"));
    }

    @Test
    public void job12NameEntryTakesANameAndAPhoneNumber() throws Exception {
        Object screen = NameEntryScreen.getInstance();
        // Waits up to 300 frames for field 0, the name, to take focus.
        for (int i = 0; i < 300 && ((Integer) get(screen, "focusedField")).intValue() != 0; i++) {
            frames(1);
        }
        key(FIRE);
        frames(1);
        int fieldWidth = ((Integer) get(screen, "fieldWidth")).intValue();
        // The field is centred on x 120, so this samples its left edge.
        assertEquals(0xff0000, pixel(120 - fieldWidth / 2, 150)); // the empty name field, outlined red
        // Two taps of 4 give h on a phone keypad, and the sleep lets that letter be taken before
        // the next keys; 2 is then typed and removed by CLEAR, so the name is h.
        keys(new int[] {'4', '4'});
        Thread.sleep(800);
        keys(new int[] {'#', '2', CLEAR, '#'});
        assertEquals("h", get(screen, "nameValue"));
        // DOWN moves the focus to the phone field, which takes the digits as typed.
        keys(new int[] {DOWN, '5', '5'});
        assertEquals("55", get(screen, "phoneValue"));
        GameState.score = 50;
        // FIRE stores the score of 50 under h at the top of the table, stores the name and phone
        // number, and opens the score screen in mode 0 whatever mode it had before.
        ScoreScreen.getInstance().mode = 1; // as if help had been shown last
        key(FIRE);
        assertSame(ScoreScreen.getInstance(), next());
        assertEquals(0, ScoreScreen.getInstance().mode);
        assertEquals("h=50", BubbleScores.getInstance().getScores().elementAt(0));
        assertEquals("h", Preferences.getInstance().getString("NAME", null));
        assertEquals("55", Preferences.getInstance().getString("PHONE", null));
    }

    @Test
    public void job13HighScoresShowTheStoredTable() {
        // The ten rows read h first and Player9 last, so the default table, Player1 to Player10,
        // moved down one place and lost its last entry; DOWN leaves scrollOffset at 0 here.
        step();
        String[][] scores = (String[][]) get(ScoreScreen.getInstance(), "scores");
        assertEquals(10, scores.length);
        assertEquals("h", scores[0][0]);
        assertEquals("50", scores[0][1]);
        assertEquals("Player9", scores[9][0]);
        key(DOWN);
        assertEquals(new Integer(0), get(ScoreScreen.getInstance(), "scrollOffset"));
        key(RIGHT_SOFT);
        assertSame(MainMenuScreen.getInstance(), next());
    }

    @Test
    public void job14HelpScrollsAndAboutShows() {
        // Four DOWN and FIRE open help, mode 1 of the score screen.
        step();
        keys(new int[] {DOWN, DOWN, DOWN, DOWN, FIRE});
        step();
        ScoreScreen help = ScoreScreen.getInstance();
        assertEquals(1, help.mode);
        int lines = ((java.util.Vector) get(help, "helpLines")).size();
        int visible = ((Integer) get(help, "visibleLines")).intValue();
        // Help is longer than the screen: one DOWN scrolls one line, and a DOWN for every line
        // stops at lines - visible, the last full page.
        assertTrue(lines > visible);
        key(DOWN);
        frames(1);
        assertEquals(new Integer(1), get(help, "scrollOffset"));
        for (int i = 0; i < lines; i++) {
            key(DOWN);
        }
        assertEquals(new Integer(lines - visible), get(help, "scrollOffset"));
        key(RIGHT_SOFT);
        step();
        // Back in the menu, five DOWN and FIRE open About, mode 2 of the same screen, titled with
        // the ABOUT text.
        keys(new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, FIRE});
        step();
        assertEquals(2, help.mode);
        assertEquals(Localizer.translate("ABOUT"), get(help, "title"));
        key(RIGHT_SOFT);
        step();
    }

    @Test
    public void job15PauseMenuOverTheGameResumesIt() {
        // FIRE on the first menu item enters gameplay, and the job waits for state 9.
        key(FIRE);
        step();
        untilState(9);
        BubbleBoard board = GameState.board;
        key(RIGHT_SOFT);
        step();
        // RIGHT_SOFT in gameplay opens the pause menu of MenuScreen, with five items; its first
        // item resumes with the same board object and state.
        Menu pause = (Menu) get(MenuScreen.getInstance(), "menu");
        assertEquals("ID_PAUSE", pause.getName());
        assertEquals(5, pause.children.size());
        frames(20);
        key(FIRE);
        assertSame(GameplayScreen.getInstance(), next());
        step();
        assertSame(board, GameState.board);
        assertEquals(9, gameState());
    }

    @Test
    public void job16SaveThenContinueRestoresTheGame() {
        // The save is checked against values set here rather than those of the current game.
        GameState.score = 42;
        GameState.oddRowsShifted = false;
        key(RIGHT_SOFT);
        step();
        // Pause item 1 saves the game under bubblesavedgame; on the next visit, UP and FIRE wrap
        // to the last item, which leaves for the main menu.
        keys(new int[] {DOWN, FIRE});
        step();
        String saved = GameState.serialize();
        assertNotNull(Preferences.getInstance().getString("bubblesavedgame", null));
        key(RIGHT_SOFT);
        step();
        keys(new int[] {UP, FIRE});
        until(MainMenuScreen.class, 5);
        // With a saved game the main menu's first item reads ID_CONTINUE; choosing it after reset
        // must bring back the saved state exactly.
        assertEquals("ID_CONTINUE", ((MenuItem) menu().children.elementAt(0)).getLabel());
        GameState.reset();
        key(FIRE);
        step();
        assertEquals(saved, GameState.serialize());
        assertEquals(42, GameState.score);
        assertEquals(9, gameState());
    }

    @Test
    public void job17SoundOffStopsTheMusicAndOnStartsIt() {
        // From the pause menu to the main menu and into the sound submenu, where DOWN and FIRE
        // turn sound off and stop the menu music.
        key(RIGHT_SOFT);
        step();
        keys(new int[] {UP, FIRE});
        step();
        keys(new int[] {DOWN, DOWN, DOWN, FIRE, DOWN, FIRE});
        assertFalse(MusicPlayer.isSoundEnabled());
        assertTrue(state(Assets.menuMusic) != Player.STARTED);
        keys(new int[] {FIRE, UP, FIRE}); // the submenu opens on the current setting
        assertTrue(MusicPlayer.isSoundEnabled());
        assertEquals(Player.STARTED, state(Assets.menuMusic));
    }

    @Test
    public void job18LanguageSwitchesTheTextsAndMirrorsTheScores() {
        // Into the language submenu to pick Arabic, index 1; the choice is stored both as the code
        // ar and as index 1, and the score screen moves its left anchor to 72.
        keys(new int[] {DOWN, FIRE, DOWN, FIRE});
        assertEquals(1, Localizer.getCurrentIndex());
        assertEquals("\u0646\u0639\u0645", Localizer.translate("ID_YES"));
        assertEquals("ar", Preferences.getInstance().getString("LANG", null));
        assertEquals(1, Preferences.getInstance().getInt("LANGUAGE", 0));
        show(ScoreScreen.getInstance());
        assertEquals(new Integer(72), get(ScoreScreen.class, "leftAnchor"));
        key(RIGHT_SOFT);
        step();
        // Back in the menu, the language submenu again, where UP and FIRE return to English.
        keys(new int[] {DOWN, DOWN, DOWN, DOWN, FIRE, UP, FIRE});
        assertEquals(0, Localizer.getCurrentIndex());
        assertEquals("Yes", Localizer.translate("ID_YES"));
    }

    @Test
    public void job20OtherScreenSizesPauseWithTheLandscapeMessage() {
        int selected = menu().getSelected();
        // A landscape size pauses the game, keys are ignored while paused, and a frame wraps the
        // message text; the portrait size resumes the game.
        RunLoop.getInstance().sizeChanged(320, 240);
        assertTrue(game.runner.Main.paused);
        key(DOWN);
        assertEquals(selected, menu().getSelected());
        frames(1);
        assertTrue(game.runner.Main.wrappedLines.size() > 0);
        RunLoop.getInstance().sizeChanged(240, 320);
        assertFalse(game.runner.Main.paused);
    }

    @Test
    public void job21RecordsSurviveARestart() {
        set(Preferences.class, "instance", null);
        // Dropping the Preferences singleton makes getInstance read the in-memory records again,
        // as after a restart; LANG is en because job18 switched back.
        Preferences restarted = Preferences.getInstance();
        assertEquals("h", restarted.getString("NAME", null));
        assertEquals("55", restarted.getString("PHONE", null));
        assertTrue(restarted.getString("bubblescores", "").startsWith("h=50,"));
        assertTrue(restarted.getBoolean("bubblesavedgame", false));
        assertEquals("en", restarted.getString("LANG", null));
    }

    @Test
    public void job99ExitEndsTheMidlet() throws Exception {
        // MIDlet's private destroyed flag shows whether the MIDlet has ended; from the main menu,
        // UP wraps to the last item, which exits, and the name job99 keeps this job last.
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertFalse(destroyed.getBoolean(main));
        show(MainMenuScreen.getInstance());
        keys(new int[] {UP, FIRE});
        assertTrue(destroyed.getBoolean(main));
    }

    private static Menu menu() {
        // Jobs read the menu now shown, as getActiveMenu gives it, so inside a submenu they see
        // the submenu.
        return ((Menu) get(MainMenuScreen.getInstance(), "rootMenu")).getActiveMenu();
    }

    private static int state(MusicPlayer player) {
        // The Player inside a MusicPlayer; STARTED means it is playing.
        return ((Player) get(player, "player")).getState();
    }

    private static int gameState() {
        // The gameplay screen's private state: 6 while a shot flies, 9 whenever the jobs are about
        // to shoot, and 12 while a message shows.
        return ((Integer) get(GameplayScreen.getInstance(), "state")).intValue();
    }

    private static void untilState(int state) {
        // Runs at most 500 frames; the assert then reports the state actually reached.
        for (int i = 0; i < 500 && gameState() != state; i++) {
            frames(1);
        }
        assertEquals(state, gameState());
    }

    /** An empty board holding the given {row, column, type} bubbles. */
    private static void board(int[][] bubbles) {
        // Parity goes back to true so cells sit where BoardRulesTest expects them; only the grid
        // is replaced, so the shooter and next bubbles stay. Entries are {row, column, type},
        // while GridLocation takes type, column, row.
        GameState.oddRowsShifted = true;
        GameState.board.grid = new GridLocation[BubbleBoard.rows][BubbleBoard.columns];
        for (int i = 0; i < bubbles.length; i++) {
            GameState.board.grid[bubbles[i][0]][bubbles[i][1]] = new GridLocation(bubbles[i][2], bubbles[i][1], bubbles[i][0]);
        }
    }

    /** Fires straight up and lets the bubble land. */
    private static void shoot(int type) {
        // Angle 90 fires straight up; frames run while state 6 lasts, for at most 200, so the call
        // returns once the bubble has landed or the limit is hit.
        GameState.angle = 90;
        GameState.board.shooterBubble.type = type;
        key(FIRE);
        for (int i = 0; i < 200 && gameState() == 6; i++) {
            frames(1);
        }
    }

    private static int count() {
        int count = 0;
        for (int row = 0; row < BubbleBoard.rows; row++) {
            for (int column = 0; column < BubbleBoard.columns; column++) {
                count += GameState.board.grid[row][column] == null ? 0 : 1;
            }
        }
        return count;
    }

    private static String balloon() {
        // Each line is followed by a space, so a number at the very end can still be found as " 4
        // ".
        java.util.Vector lines = (java.util.Vector) get(GameplayScreen.getInstance(), "wrappedLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i)).append(' ');
        }
        return text.toString();
    }
}
