/*
 * Runs the bubble-shooting play as a frame-driven state machine held in state: keyPressed aims and
 * fires, update advances one step per 30 ms frame, and paint draws whatever GameState currently
 * holds. A shot goes from waiting (9) to flight (6), then either pops a group and plays the
 * explosion phase (7) or shows a message (12) and continues through returnState, and state 11
 * checks the board after each. Board, score, shot and sprites live in GameState statics, and
 * saveGame and loadGame persist them together with this screen's own state.
 */
package unnamed;

import game.runner.Main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameplayScreen implements Screen {
    private static GameplayScreen instance = null;

    /**
     * Filled in state 6 when a shot lands: matches holds the group collectMatches finds from the
     * landing cell, orphans the cells findOrphans returns once that group is cleared.
     */
    private Vector orphans = new Vector();
    private Vector matches = new Vector();

    private static boolean showIntro = true;
    /**
     * Milliseconds counted in state 10, 30 per update to match getFrameDelay.
     */
    private int elapsed;
    /**
     * Chooses the balloon text painted during state 12: 7 shows the shots left before the rows
     * shift, 9 the limit-reached text, 8 the level text.
     */
    private int talkStep;
    private int state;
    /**
     * State to take after the message (12) or the timed pause (10) ends.
     */
    private int returnState;
    /**
     * Frames spent in state 7; also passed as the explosion animation frame, and reset after 28.
     */
    private int frameCounter;
    /**
     * Static flag so the explosion sound plays once per pass through state 7 even though update
     * runs every frame.
     */
    private static boolean explosionSoundPlayed = false;
    private String scoreText;
    private static boolean soundWasOn = false;
    /**
     * When set, the next enter resets GameState and restarts at state 11; loadGame clears it so a
     * restored game is not wiped.
     */
    public static boolean needsReset = false;
    private Vector wrappedLines;

    /**
     * Set when a shot lands without popping; paint plays the collision sound and clears it, so the
     * sound starts with the next drawn frame.
     */
    private boolean collisionSoundPending;

    public static GameplayScreen getInstance() {
        System.out.println("ssssssssssssss");
        if (instance == null) {
            instance = new GameplayScreen();
        }
        return instance;
    }

    public GameplayScreen() {
        this.elapsed = 0;
        this.talkStep = 7;
        this.state = 11;
        this.returnState = 9;
        this.frameCounter = 0;
        this.scoreText = null;
        this.collisionSoundPending = false;
    }

    public final void enter() {
        soundWasOn = MusicPlayer.isSoundEnabled();
        System.err.println("loadGameRes");
        Assets.loadGame();
        System.err.println("loadGameRes ended");

        if (GameplayScreen.needsReset) {
            GameState.reset();
            this.state = 11;
            GameplayScreen.needsReset = false;
        }
        System.err.println("game scane activeted");
    }



    /**
     * Remembers whether sound was on before muting, so resume re-enables it only if it was on.
     */
    public final void pause() {
        if (MusicPlayer.isSoundEnabled()) {
            soundWasOn = true;
        } else {
            soundWasOn = false;
        }
        MusicPlayer.setSoundEnabled(false);

    }

    public final void resume() {
        if (soundWasOn) {
            MusicPlayer.setSoundEnabled(true);
        }
    }

    public final void keyPressed(final int keyCode) {
        // Input is dropped entirely while Main.paused is set by a size change.
        if (!Main.paused) {
            switch (KeyMapper.normalizeKey(keyCode)) {
                case Integer.MIN_VALUE:
                    return;
                case -7:
                {
                    MenuScreen.getInstance();
                    // The current game frame is painted into MenuScreen.background before
                    // switching, leaving that image for the menu.
                    paint(MenuScreen.background.getGraphics());
                    RunLoop.getInstance().setScreen(MenuScreen.getInstance());
                    return;
                }
                default:
                    return;

                case -4:
                    // A press steps the angle by 2; keyReleased steps it by 4 for the codes it
                    // gets from mapKeyCode.
                    GameState.decreaseAngle(2);
                    break;
                case -3:
                    GameState.increaseAngle(2);
                    break;
                case -5:
                case -1:
                    // Firing is accepted only in state 9, so presses during a flight or message do
                    // nothing.
                    if (this.state == 9) {
                        // The shot starts from the cannon position, 112 px below the screen centre
                        // and offset by half a cell, with the current aim angle and shooter type.
                        GameState.currentBubble = new Bubble((int) GameState.angle, GameState.board.shooterBubble.type, RunLoop.getCenterX() - GridLocation.cellWidth / 2 - 1, RunLoop.getCenterY() + 112 - GridLocation.cellHeight / 2, (byte) 0);
                        // Type 10 is what paint skips, so the shooter slot shows empty while the
                        // shot is in flight.
                        GameState.board.shooterBubble.type = 10;
                        this.state = 6;
                        playSound(1);
                    }
                    break;
            }

        }
    }

    public final void keyReleased(final int keyCode) {
        if (!Main.paused) {
            switch (KeyMapper.mapKeyCode(keyCode)) {
                case -4:
                    GameState.decreaseAngle(4);
                    break;
                case -3:
                    GameState.increaseAngle(4);
                    break;
            }
        }
    }

    public final long getFrameDelay() {
        return 30L;
    }

    public final void update() {
        if (!Main.paused) {
            switch (this.state) {
                default:
                    return;
                case 5: {
                    // After the shot limit the rows move down and the counter restarts, then
                    // explosion phase 7 runs its 28 frames before returning to 11.
                    GameState.shiftRowsDown();
                    GameState.firedBubbles = 0;
                    this.state = 7;
                    return;
                }
                case 7: {
                    ++this.frameCounter;
                    if (!explosionSoundPlayed) {
                        playSound(3);
                        explosionSoundPlayed = true;
                    }
                    // At 30 ms per frame, 28 frames is about 840 ms; then all moving sprites are
                    // dropped and the board is checked again in state 11.
                    if (this.frameCounter >= 28) {
                        this.state = 11;
                        explosionSoundPlayed = false;
                        this.frameCounter = 0;
                        GameState.movingSprites.items.removeAllElements();
                        return;
                    }
                    return;
                }
                case 9:
                    return;
                case 6: {
                    GameState.currentBubble.step();
                    // The shot lands when it touches a grid bubble or reaches the grid's top edge.
                    if (GameState.board.hitsBubble(GameState.currentBubble) || GameState.currentBubble.y <= BubbleBoard.gridOriginY) {
                        this.orphans.removeAllElements();
                        this.matches.removeAllElements();

                        // If the landing cell is taken, the bubble retraces its path one step at a
                        // time until its rounded cell is empty.
                        while (GameState.board.grid[GameState.currentBubble.getRow()][GameState.currentBubble.getColumn()] != null) {
                            GameState.currentBubble.move(true);
                        }

                        // The bubble is fixed into the grid at its snapped cell before matching,
                        // so collectMatches sees it.
                        GameState.board.grid[GameState.currentBubble.getRow()][GameState.currentBubble.getColumn()] = new GridLocation(GameState.currentBubble.type, GameState.currentBubble.getColumn(), GameState.currentBubble.getRow());
                        this.matches = GameState.board.collectMatches(GameState.currentBubble);

                        final int matchedCount;
                        // Three or more matches pop; for example 3 matched plus 2 orphans calls
                        // addScore(5, true).
                        if ((matchedCount = this.matches.size()) >= 3) {
                            for (int i = 0; i < this.matches.size(); ++i) {
                                final GridLocation cell = (GridLocation) this.matches.elementAt(i);
                                GameState.movingSprites.addItem(new Bubble(cell.type, cell.getPixelX(), cell.getPixelY(), 0));
                                GameState.board.grid[cell.gridY][cell.gridX] = null;
                            }
                            // findOrphans runs after the matched cells are set to null, so it sees
                            // the board without the popped group.
                            this.orphans = GameState.board.findOrphans();
                            if (this.orphans.size() + matchedCount > 0) {
                                GameState.addScore(this.orphans.size() + matchedCount, true);
                            }
                            for (int i = 0; i < this.orphans.size(); ++i) {
                                final GridLocation cell = (GridLocation) this.orphans.elementAt(i);
                                // Unlike popped cells, orphan sprites get random speeds from
                                // GameState instead of zero.
                                GameState.movingSprites.addItem(new Bubble(cell.type, cell.getPixelX(), cell.getPixelY(), GameState.randomOffset(), GameState.randomNegativeOffset()));
                                GameState.board.grid[cell.gridY][cell.gridX] = null;
                            }

                            GameState.currentBubble = null;
                            // With sprites to animate the explosion phase 7 runs, otherwise the
                            // board is checked at once in state 11.
                            if (GameState.movingSprites.items.size() > 0) {
                                this.state = 7;
                                return;
                            }
                            this.state = 11;
                            return;
                        } else {
                            // A miss scores with false, and a negative result is clamped to 0.
                            GameState.addScore(0, false);
                            if (GameState.score<0) {
                                GameState.score = 0;
                            }
                            ++GameState.firedBubbles;
                            this.state = 12;
                            // The message tells how many shots remain, or with talkStep 9 that the
                            // limit is reached; state 11 then sees firedBubbles equal rowLimit and
                            // moves to 5.
                            if (GameState.firedBubbles < GameState.rowLimit) {
                                Assets.model.setSequence(0);
                                this.talkStep = 7;
                            } else {
                                Assets.model.setSequence(0);
                                this.talkStep = 9;
                            }
                            this.returnState = 11;
                            GameState.currentBubble = null;
                            this.collisionSoundPending = true;
                            return;
                        }
                    }
                    return;
                }
                case 10:
                    // Adds 30 ms per frame, so the pause ends on the fourth update (120 > 100);
                    // the first state assignment is then overwritten by returnState.
                    this.elapsed += 30;
                    if (this.elapsed > 100) {
                        this.state = 11;
                        this.elapsed = 0;
                        this.state = this.returnState;
                        GameplayScreen.showIntro = false;
                        return;
                    }
                    return;
                case 1: {
                    // States 1 and 2 come from checkStatus and hand over to NameEntryScreen with
                    // outcome 0 or 1.
                    NameEntryScreen.getInstance();
                    NameEntryScreen.outcome = 0;
                    RunLoop.getInstance().setScreen(NameEntryScreen.getInstance());
                    return;
                }
                case 2: {
                    NameEntryScreen.getInstance();
                    NameEntryScreen.outcome = 1;
                    RunLoop.getInstance().setScreen(NameEntryScreen.getInstance());
                    return;
                }
                case 3: {
                    // State 3, also from checkStatus, clears the board, resets the shot count and
                    // shows the level message with sound 4 before going on to state 11.
                    this.state = 12;
                    this.talkStep = 8;
                    Assets.model.setSequence(0);
                    GameState.board.reset();
                    GameState.firedBubbles = 0;
                    this.returnState = 11;
                    playSound(4);
                    return;
                }
                case 12: {
                    // The message stays up until advanceFrame returns true.
                    if (Assets.model.advanceFrame()) {
                        this.state = this.returnState;
                        return;
                    }
                    return;
                }
                case 11: {
                    final int checkStatus;
                    // Any status other than 4 becomes the next state directly; only on 4 does play
                    // go on to the row shift or the next shot.
                    if ((checkStatus = GameState.checkStatus()) != 4) {
                        this.state = checkStatus;
                        return;
                    }
                    if (GameState.firedBubbles == GameState.rowLimit) {
                        this.state = 5;
                        return;
                    }
                    GameState.swapTypes();
                    this.state = 9;
                    return;
                }
            }
        }
    }

    public final void dispose() {
        System.gc();
    }

    /**
     * Drawing order sets overlap: footer frames 1 and 2 sit under the bubbles, footer frame 0 and
     * the score over them, and the message balloon comes last, only in state 12.
     */
    public final void paint(final Graphics graphics) {
        if (!Main.paused) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, RunLoop.getScreenWidth(), RunLoop.getCenterY());

            RunLoop.drawImage(graphics, Assets.largeMainScreen, RunLoop.getCenterX(), RunLoop.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);

            //********************** draw matrix
            for (int col = 0; col < BubbleBoard.columns; col++) {
                for (int row = 0; row < BubbleBoard.rows; row++) {
                    if (GameState.board.grid[row][col] != null) {
                        Assets.bubbles.drawFrame(graphics, GameState.board.grid[row][col].getPixelX(),
                                GameState.board.grid[row][col].getPixelY(), GameState.board.grid[row][col].type);
                    }
                }
            }

            //************draw selected bubble
            if (this.collisionSoundPending) {
                this.collisionSoundPending = false;
                GameplayScreen.playSound(2);
            }
            Assets.footer.drawFrame(graphics, RunLoop.getCenterX(), RunLoop.getCenterY(), 1);
            Assets.footer.drawFrame(graphics, RunLoop.getCenterX(), RunLoop.getCenterY(), 2);


            if (GameState.currentBubble != null) {
                Assets.bubbles.drawFrame(graphics, (int) GameState.currentBubble.x, (int) GameState.currentBubble.y, GameState.currentBubble.type);
            }
            if (GameState.board.shooterBubble.type != 10) {
                Assets.bubbles.drawFrame(graphics, Layout.shooterX, Layout.shooterY, GameState.board.shooterBubble.type);
            }
            if (GameState.board.nextBubble.type != 10) {
                Assets.bubbles.drawFrame(graphics, Layout.nextBubbleX, Layout.nextBubbleY, GameState.board.nextBubble.type);
            }

            //************ draw moving sprites
            for (int i = 0; i < GameState.movingSprites.items.size(); i++) {
                System.err.println("___________" + this.frameCounter + "_____" + Assets.explosions.length);
                // Explosion images are chosen by bubble type and drawn at frameCounter, 3 px right
                // and 2 px down of the sprite position.
                Assets.explosions[((Bubble) (GameState.movingSprites.items.elementAt(i))).type].drawFrame(graphics, (int) ((Bubble) (GameState.movingSprites.items.elementAt(i))).x + 3, (int) ((Bubble) (GameState.movingSprites.items.elementAt(i))).y + 2, this.frameCounter);
            }
            // The cannon frame is 90 minus half the angle. For example, an angle of 60 gives frame
            // 60.
            Assets.cannonSprite.drawFrame(graphics, Layout.centerX, Layout.cannonY, (int) (90.0d - GameState.angle / 2.0d));
            Assets.footer.drawFrame(graphics, RunLoop.getCenterX(), RunLoop.getCenterY(), 0);
            this.paintScore(graphics);
            RunLoop.drawString(graphics, "LEVEL " + GameState.gameLevel, Layout.levelLabelX, Layout.levelLabelY, Graphics.BOTTOM | Graphics.LEFT);
            //********************** draw charecter
            Assets.superheroSprite.drawFrame(graphics, Layout.rightPanelX, Layout.bottomEdge, 0);
            //********************** draw commands
            BaseCanvas.fillAlphaRect(graphics, 0, RunLoop.getScreenHeight() - Layout.commandBarHeight,RunLoop.getScreenWidth(), Layout.commandBarHeight,100 ,0x615a8f);
            // The command bar is a translucent strip of commandBarHeight along the bottom, with
            // command frame 8 at its right end.
            Assets.commands.drawFrame(graphics, RunLoop.getScreenWidth() - Assets.commands.getWidth() - 2, RunLoop.getScreenHeight() - Layout.commandBarHeight + 2, 8);

            //********************** draw messages
            if (this.state != 12) {
                return;
            }

            switch (this.talkStep) {
                case 7: {
                // The count is rowLimit - firedBubbles, the shots left before the rows shift.
                this.paintMessage(graphics, Localizer.translate("TALK1").toUpperCase() + " " + (GameState.rowLimit - GameState.firedBubbles) + " " + Localizer.translate("TALK11").toUpperCase());
                return;
                }
                case 9: {
                    this.paintMessage(graphics, Localizer.translate("TALK2").toUpperCase());
                    return;
                }
                case 8: {
                    this.paintMessage(graphics, Localizer.translate("TALK3").toUpperCase() + " " + GameState.gameLevel);
                    return;
                }
                default:
                    return;
            }
        }
        else {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            graphics.setColor(0x000000);
            // Shown instead of the game while paused: text wrapped to two thirds of the screen
            // width, each line centred and stacked around mid-height.
            Main.wrappedLines = BaseCanvas.wrapText(null, Localizer.translate("LANDE_SCAPE_MSG").toUpperCase(), RunLoop.getInstance().getWidth() - RunLoop.getInstance().getWidth()/3, Main.landscapeFont);
            for (int i = 0; i < Main.wrappedLines.size(); i++) {
                graphics.drawString(Main.wrappedLines.elementAt(i).toString().toUpperCase(),RunLoop.getInstance().getWidth()/2 - Main.landscapeFont.measure(Main.wrappedLines.elementAt(i).toString().toUpperCase())/2, RunLoop.getInstance().getHeight()/2 + i*Main.landscapeFont.getHeight() - Main.landscapeFont.getHeight()/2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Pads to at least four digits: 42 loops twice and shows 0042, while 12345 is shown as is.
     */
    private void paintScore(final Graphics graphics) {
        this.scoreText = "" + GameState.score;

        // Pad the score with leading zeros
        for (int i = 0; i < 4 - ("" + GameState.score).length(); i++) {
            this.scoreText = "0".concat(this.scoreText);
        }

        RunLoop.setFont(graphics, Assets.scoreFont);
        RunLoop.drawString(graphics, this.scoreText, Layout.leftInset, Layout.bottomInset, Graphics.VCENTER | Graphics.LEFT);
        RunLoop.setFont(graphics, Assets.smallFont);
        RunLoop.drawString(graphics, "PT", Layout.leftPad, Layout.bottomPad, Graphics.BOTTOM | Graphics.LEFT);
    }

    @Override
    public void sizeChanged(final int width, final int height) {
        // Play resumes only when the size equals Main.screenWidth by screenHeight exactly; any
        // other size pauses it.
        if (width == Main.screenWidth && height == Main.screenHeight) {
            Main.paused = false;
            System.err.println("game resume");
        } else if (width != Main.screenWidth || height != Main.screenHeight) {
            Main.paused = true;
            System.err.println("size changed the game must be paused w=" + width + " h=" + height);
        }
    }

    /**
     * Draws the character model and balloon, then wraps the text to 85 px and writes it line by
     * line, left-aligned 4 px in for language index 0 and right-aligned 4 px before balloonX + 93
     * otherwise.
     */
    private void paintMessage(final Graphics g, final String s) {
        RunLoop.setFont(g, Assets.talkFont);
        Assets.model.draw(g, Layout.rightPanelX, Layout.bottomEdge);
        int y = Layout.balloonY + 4;
        int x;
        int align;
        if (Localizer.getCurrentIndex() == 0) {
             x = Layout.balloonX + 4;
             align = Graphics.TOP | Graphics.LEFT;
        } else {
            align = Graphics.TOP | Graphics.RIGHT;
            x = Layout.balloonX + 93 - 4;
        }
        RunLoop.drawImage(g, Assets.balloon, Layout.balloonX, Layout.balloonY, Graphics.TOP | Graphics.LEFT);
        this.wrappedLines = BaseCanvas.wrapText(null, s.toUpperCase(), 85, Assets.talkFont);

        for (int i = 0; i < this.wrappedLines.size(); i++) {
            RunLoop.drawString(g, ((String) this.wrappedLines.elementAt(i)).toUpperCase(), x, y, align);
            y += Assets.talkFont.getHeight();
            System.err.println("" + x + "    " + y + "----");
        }
    }

    private static void playSound(final int i) {
        System.out.println("111111111111sound");
        // The current sound is stopped even when sound is off; ids 1 to 4 pick the shoot,
        // collision, explosion and level-complete sounds, and others play nothing.
        MusicPlayer.stopCurrent();
        if (!MusicPlayer.isSoundEnabled()) {
            return;
        }

        switch (i) {
            case 1:
                Assets.shootSound.start();
                break;
            case 2:
                Assets.collisionSound.start();
                break;
            case 3:
                Assets.explosionSound.start();
                break;
            case 4:
                Assets.levelCompleteSound.start();
                break;
        }
    }

    public final void loadGame() {

        // Expects the '%'-separated layout saveGame writes; the fourth part restores showIntro
        // from whether its text ends in true.
        final String saved = Preferences.getInstance().getString("bubblesavedgame", null);
        final String[] parts = StringUtil.split('%', saved);
        GameState.restore(parts[0]);
        this.state = Integer.parseInt(parts[1]);
        this.returnState = Integer.parseInt(parts[2]);

        GameplayScreen.showIntro = parts[3].endsWith("true");

        // Cleared so the next enter does not reset the game just restored.
        needsReset = false;
    }

    public final void saveGame() {
        // Stored as GameState text, state, returnState and showIntro joined by '%'; loadGame
        // splits on '%', so the GameState.serialize text must not contain it.
        final StringBuffer buff = new StringBuffer();
        buff.append(GameState.serialize());
        buff.append("%");
        buff.append(this.state);
        buff.append("%");
        buff.append(this.returnState);
        buff.append("%");
        buff.append(GameplayScreen.showIntro);
        Preferences.getInstance().setString(buff.toString(), "bubblesavedgame");
    }

}
