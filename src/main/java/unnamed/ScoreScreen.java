package unnamed;

import game.runner.Main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen implements Screen {

    /**
     * Unused.
     */
    private int unusedCounter = 0;

    /**
     * Current width of the animated content panel, used during open/close animation.
     */
    private int panelWidth = 0;

    /**
     * Current height of the animated content panel, used during open/close animation.
     */
    private int panelHeight = 0;

    /**
     * Animation state of the panel.
     * 0 = horizontal expansion, 1 = vertical expansion, -1 = finished.
     */
    private int animState = 0;

    /**
     * Singleton instance of this screen.
     */
    private static ScoreScreen instance;

    /**
     * Final target width for the panel after animation completes.
     */
    private static int targetWidth;

    /**
     * Final target height for the panel after animation completes.
     */
    private static int targetHeight;

    /**
     * Text anchor of the name column, chosen by language.
     */
    private static int leftAnchor;

    /**
     * Text anchor of the score column, chosen by language.
     */
    private static int rightAnchor;

    /**
     * Raw help/about text.
     */
    private String title;

    /**
     * Wrapped help/about content lines.
     */
    private Vector helpLines;

    /**
     * Main font used for scores and help text.
     */
    private BitmapFont font;

    /**
     * Font used for the heading text.
     */
    private BitmapFont menuFont;

    /**
     * Current scroll offset for the displayed rows.
     */
    private int scrollOffset = 0;

    /**
     * Top margin inside the content panel.
     */
    private int topMargin = 10;

    /**
     * Horizontal padding inside the content panel.
     */
    private int sidePadding = 10;

    /**
     * List of high scores as [name, score].
     */
    private String[][] scores;

    /**
     * Current display mode:
     * 0 = high scores, 1 = help, 2 = about.
     */
    public int mode;

    /**
     * Heading label drawn at the top of the panel.
     */
    private String heading = "";

    /**
     * Number of visible text lines in the panel.
     */
    private int visibleLines;

    /**
     * Tracks whether sound was enabled before entering or pausing this screen.
     */
    private static boolean musicWasOn = false;

    /**
     * Returns the singleton instance of the score screen.
     */
    public static ScoreScreen getInstance() {
        // Created on first request and shared by every caller, so mode, scroll and animation state
        // carry over between visits; callers set mode before switching to this screen.
        if (instance == null) {
            instance = new ScoreScreen();
        }
        return instance;
    }

    /**
     * Returns the frame delay in milliseconds.
     */
    public final long getFrameDelay() {
        return 30;
    }

    /**
     * Called when the screen is entered.
     * Loads assets, initializes fonts, sets up animation state,
     * and prepares either high-score data or text content depending on mode.
     */
    public final void enter() {
        // Records the sound setting on entry so resume can restore it after a pause.
        musicWasOn = MusicPlayer.isSoundEnabled();
        Assets.loadMenuAssets();

        font = BitmapFont.load("textmenufont.map", 0);
        menuFont = BitmapFont.load("pausemenu.map", 0);

        // Reset on every entry so the panel replays its opening from zero size.
        panelWidth = 0;
        panelHeight = 0;
        animState = 0;

        // Must be set before setText below, which wraps text to targetWidth minus both paddings:
        // 200 - 2 * 10 = 180 pixels.
        targetWidth = 200;
        targetHeight = 200;

        if (mode == 0) {
            System.err.println("score");

            // Each stored entry has the form name=score; piece 0 becomes the name column and piece
            // 1 the score column.
            Vector raw = BubbleScores.getInstance().getScores();
            scores = new String[raw.size()][2];

            for (int i = 0; i < raw.size(); i++) {
                scores[i][0] = StringUtil.split('=', (String) raw.elementAt(i))[0];
                scores[i][1] = StringUtil.split('=', (String) raw.elementAt(i))[1];
            }
        } else if (mode == 1) {
            setText(Localizer.translate("HELP"));
        } else if (mode == 2) {
            setText(Localizer.translate("ABOUT"));
        }

        System.err.println(title);

        // Language index 0 puts names on the left and scores on the right, and other languages
        // mirror this.
        if (Localizer.getCurrentIndex() == 0) {
            leftAnchor = Graphics.BASELINE | Graphics.LEFT;
            rightAnchor = Graphics.BASELINE | Graphics.RIGHT;
        } else {
            leftAnchor = Graphics.BASELINE | Graphics.RIGHT;
            rightAnchor = Graphics.BASELINE | Graphics.LEFT;
        }

        switch (mode) {
            case 0:
                heading = Localizer.translate("ID_HISCORE");
                break;
            case 1:
                heading = Localizer.translate("ID_HELP");
                break;
            case 2:
                heading = Localizer.translate("ID_ABOUT");
                break;
        }

        // Rows that fit in the 200-pixel panel after the top margin on both sides; with a 15-pixel
        // font, (200 - 20) / 15 = 12.
        visibleLines = (200 - 2 * topMargin) / font.getHeight();
        scrollOffset = 0;
    }

    /**
     * Updates the panel animation and progressive expansion.
     */
    public final void update() {
        if (Main.paused) {
            return;
        }
        // The panel widens first and grows in height only after it reaches full width; state -1
        // stops all further change.
        if (animState == 0) {
            panelWidth = SpriteSheet.moveToward(panelWidth, targetWidth, 10);

            // Compared with >= so the stage ends even if the step overshoots the target.
            if (panelWidth >= targetWidth) {
                animState = 1;
            }
        } else if (animState == 1) {
            panelHeight = SpriteSheet.moveToward(panelHeight, targetHeight, 10);

            if (panelHeight >= targetHeight) {
                animState = -1;
            }
        }
    }

    /**
     * Paints the background, command buttons, heading text,
     * animated content panel, and either high scores or help/about text.
     */
    public final void paint(Graphics g) {
        if (!Main.paused) {
            RunLoop.drawImage(g, Assets.menuBackground, RunLoop.getCenterX(), RunLoop.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);

            int forwardX = RunLoop.getScreenWidth() - Assets.commands.getWidth() - 2;
            int forwardY = RunLoop.getScreenHeight() - Assets.commands.getHeight() - 2;

            RunLoop.setFont(g, font);

            Assets.commands.drawFrame(g, forwardX, forwardY, 4);

            // Arrows appear only for help or about text that overflows; mode is tested first so
            // helpLines is not read on the score page.
            if (mode != 0 && helpLines.size() > visibleLines) {
                int arrowX = RunLoop.getCenterX() - Assets.commands.getWidth();
                int arrowY = RunLoop.getScreenHeight() - 2 * Assets.commands.getHeight() - 2;

                if (scrollOffset > 0) {
                    Assets.commands.drawFrame(g, arrowX, arrowY, 2);
                    // When both arrows show, the second sits one button height below the first.
                    arrowY += Assets.commands.getHeight();
                }

                if (scrollOffset + visibleLines < helpLines.size()) {
                    Assets.commands.drawFrame(g, arrowX, arrowY, 3);
                }
            }

            g.setColor(0x292641);

            // The heading strip follows the current width, so it opens together with the panel.
            g.drawRect(RunLoop.getCenterX() - panelWidth / 2 - 1, 29, panelWidth + 2, 22);

            BaseCanvas.fillAlphaRect(g, RunLoop.getCenterX() - panelWidth / 2, 55, panelWidth + 1, 21, 200, 0x615A8F);

            // The body panel is drawn only after the horizontal stage has finished.
            if (animState != 0) {
                g.drawRect(RunLoop.getCenterX() - panelWidth / 2 - 1, 51, panelWidth + 2, panelHeight + 2);

                BaseCanvas.fillAlphaRect(g, RunLoop.getCenterX() - panelWidth / 2, 52, panelWidth + 1, panelHeight + 1, 200, 0x615A8F);
            }

            if (mode != 0) {
                if (animState == 0) {
                    // While the panel is still widening, the clip covers only the 22-pixel heading
                    // strip, so text is revealed as the panel grows.
                    g.setClip(RunLoop.getCenterX() - panelWidth / 2 - 1, 30, panelWidth + 2, 22);
                } else {
                    g.setClip(RunLoop.getCenterX() - panelWidth / 2 - 1, 30, panelWidth + 2, panelHeight + 20 + 2);
                }

                if (helpLines != null) {
                    int y = 52 + topMargin;

                    System.out.println(Localizer.getCurrentIndex() + "");

                    RunLoop.setFont(g, font);

                    // Clamped so the loop below never indexes past the last line when the text is
                    // shorter than the panel; enter recomputes it on the next visit.
                    if (visibleLines > helpLines.size()) {
                        visibleLines = helpLines.size();
                    }

                    for (int i = scrollOffset; i < visibleLines + scrollOffset; i++) {
                        RunLoop.drawString(g, (String) helpLines.elementAt(i), RunLoop.getCenterX(), y, Graphics.HCENTER | Graphics.VCENTER);
                        y += font.getHeight();
                    }
                }
            } else {
                drawScoreRows(g);
            }

            RunLoop.setFont(g, menuFont);

            // Drawn last so the heading stays above the panel fill.
            RunLoop.drawString(g, heading, RunLoop.getCenterX(), 30, Graphics.HCENTER | Graphics.BASELINE);
        } else {
            // While paused, only the landscape message shows, on white, wrapped to two thirds of
            // the canvas width (240 pixels gives 160).
            g.setColor(0xffffff);

            g.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());

            g.setColor(0x000000);

            Main.wrappedLines = BaseCanvas.wrapText(null, Localizer.translate("LANDE_SCAPE_MSG").toUpperCase(), RunLoop.getInstance().getWidth() - RunLoop.getInstance().getWidth() / 3, Main.landscapeFont);

            for (int i = 0; i < Main.wrappedLines.size(); i++) {
                g.drawString(Main.wrappedLines.elementAt(i).toString().toUpperCase(), RunLoop.getInstance().getWidth() / 2 - Main.landscapeFont.measure(Main.wrappedLines.elementAt(i).toString().toUpperCase()) / 2, RunLoop.getInstance().getHeight() / 2 + Main.landscapeFont.getHeight() * i - Main.landscapeFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Handles canvas size changes and pauses or resumes the screen if needed.
     */
    public final void sizeChanged(int w, int h) {
        // Pauses whenever the canvas size differs from Main.screenWidth and Main.screenHeight, and
        // resumes once it matches again.
        if (w == Main.screenWidth && h == Main.screenHeight) {
            Main.paused = false;
            System.err.println("game resume");
            return;
        }
        if (w != Main.screenWidth || h != Main.screenHeight) {
            Main.paused = true;
            System.err.println("size changed the game must be paused w=" + w + " h=" + h);
        }
    }

    /**
     * Handles navigation, scrolling, and back-button behavior for the score screen.
     */
    public final void keyPressed(int keyCode) {
        if (Main.paused) {
            return;
        }
        int k = KeyMapper.normalizeKey(keyCode);
        switch (k) {
            case -7:
                // Menu assets are released before returning to the menu screen.
                Assets.unloadMenuAssets();
                RunLoop.getInstance().setScreen(MainMenuScreen.getInstance());
                break;

            case -1:
                scrollOffset--;

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                break;

            case -2:
                // Scrolling down is undone once fewer than max rows would remain from the new
                // offset; with 30 rows and a 15-pixel font max is 12, so the offset stops at 18.
                int max = visibleLines;
                scrollOffset++;

                if (mode == 0) {
                    if (scores.length - scrollOffset < max) {
                        scrollOffset--;
                    }
                } else if (helpLines.size() - scrollOffset < max) {
                    scrollOffset--;
                }
                break;

            case -6:
                break;
        }
    }

    /**
     * Key released callback; does nothing.
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * Disposes resources associated with this screen.
     * Currently empty.
     */
    public final void dispose() {
    }

    /**
     * Called when the screen is paused.
     * Disables sound and stores previous music state.
     */
    public final void pause() {
        // The prior state is saved before muting, so resume turns sound back on only if it had
        // been on.
        if (MusicPlayer.isSoundEnabled()) {
            musicWasOn = true;
        } else {
            musicWasOn = false;
        }
        MusicPlayer.setSoundEnabled(false);
    }

    /**
     * Called when the screen is resumed.
     * Restores music if sound was enabled previously.
     */
    public final void resume() {
        if (musicWasOn) {
            MusicPlayer.setSoundEnabled(true);
            Assets.menuMusic.startIfEnabled();
        }
    }

    /**
     * Draws the high score rows inside the animated panel.
     */
    private void drawScoreRows(Graphics g) {
        // scores stays null until the screen has been entered in mode 0.
        if (scores == null) {
            return;
        }

        if (animState == 0) {
            g.setClip(RunLoop.getCenterX() - panelWidth / 2 - 1, 30, panelWidth + 2, 22);
        } else {
            g.setClip(RunLoop.getCenterX() - panelWidth / 2 - 1, 30, panelWidth + 2, panelHeight + 20 + 2);
        }

        int y = 52 + topMargin;

        int left, right;

        // Columns sit 100 pixels minus the side padding from the centre, matching the 200-pixel
        // panel: centre 120 gives x 30 and 210. Other languages swap the columns, and the anchors
        // set in enter swap with them.
        if (Localizer.getCurrentIndex() == 0) {
            left = RunLoop.getCenterX() - 100 + sidePadding;
            right = RunLoop.getCenterX() + 100 - sidePadding;
        } else {
            left = RunLoop.getCenterX() + 100 - sidePadding;
            right = RunLoop.getCenterX() - 100 + sidePadding;
        }

        RunLoop.setFont(g, font);
        RunLoop.setColor(g, 0xFFFFFF);

        // Also stops at the end of the list, so a list shorter than the panel is drawn without
        // indexing past it.
        for (int i = scrollOffset; i < visibleLines + scrollOffset && i < scores.length; i++) {
            RunLoop.drawString(g, scores[i][0].toUpperCase(), left, y, leftAnchor);
            RunLoop.drawString(g, scores[i][1], right, y, rightAnchor);
            y += font.getHeight();
        }
    }

    /**
     * Prepares wrapped help/about text lines and resets scroll position.
     */
    private void setText(String title) {
        this.title = title;

        // The wrap width derives from targetWidth, so enter sets it before calling this.
        helpLines = BaseCanvas.wrapText(
                null,
                title,
                targetWidth - 2 * sidePadding,
                font
        );

        scrollOffset = 0;
    }
}
