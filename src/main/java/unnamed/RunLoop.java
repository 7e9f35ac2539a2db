/*
 * Runs the game on its own thread as a state machine on a full-screen canvas. It first steps
 * through loading stages, painting each one until its duration has passed, then switches Screens
 * requested through setScreen and drives the current screen with update and repaint at that
 * screen's frame delay. The state values are -1 for loading, 0 to request the first screen, 1 to
 * enter, 2 for running, 3 to dispose the old screen and 4 to switch. Key and visibility events go
 * straight to the current screen. The single instance must be created with init and given a Layer
 * with setGame before start.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's core loop
 */
public final class RunLoop extends BaseCanvas implements Runnable {
    private Layer game;
    /**
     * Set by repaintWith so the next paint draws only the overlay, once.
     */
    private boolean repaintPending = false;
    private static RunLoop instance = null;
    /**
     * Checked at the top of every loop pass. run resets it to false when it starts, so a stop
     * issued before start has no lasting effect.
     */
    private static volatile boolean stopRequested = false;
    private Screen currentScreen = null;
    private Screen nextScreen = null;
    private int state;
    /**
     * Starts at -1 so the first increment selects stage 0.
     */
    private int stage = -1;
    private long stageStartTime;
    /**
     * True once the current stage's duration has elapsed. It starts true so the first pass shows a
     * stage at once.
     */
    private boolean waiting = true;
    private static long lastActivity = 0L;
    private int pendingPercent = 0;
    private volatile Thread thread = null;

    public static void init(int width, int height) {
        // Replaces any earlier instance; the canvas is always created at 240 by 320.
        instance = new RunLoop(240, 320);
    }

    public static RunLoop getInstance() {
        if (instance == null) {
            System.out.println("Use RunLoop.init(<screen geometry>) before call this method!!!");
        }
        return instance;
    }

    private RunLoop(int width, int height) {
        super(width, height);
        state = -1;
        setFullScreenMode(true);
    }

    private RunLoop() {
        state = -1;
        boolean screenchanged = false;
        int screenprevheight = getHeight();
        setFullScreenMode(true);
        if (screenprevheight == getHeight()) {
            screenchanged = true;
        }
        if (screenchanged) {
            if (screenprevheight == 144) {
                setSize(getWidth(), 208);
            }
            if (screenprevheight == 182) {
                setSize(getWidth(), 204);
            }
        } else {
            setSize(getWidth(), getHeight());
        }
    }

    public final void setGame(Layer game) {
        this.game = game;
    }

    /**
     * The loop ends on its next pass, where it disposes a running screen and calls game.tick
     * again.
     */
    public final void stop() {
        stopRequested = true;
        game.tick();
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Repeats reach the screen as keyReleased calls, whatever the state.
     */
    protected final void keyRepeated(int keycode) {
        if (currentScreen != null) {
            currentScreen.keyReleased(keycode);
        }
    }

    /**
     * Presses are dropped unless a screen is running (state 2), so none arrive during loading or a
     * screen switch.
     */
    public final void keyPressed(int keycode) {
        if (state != 2) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.keyPressed(keycode);
        }
    }

    public final void keyReleased(int keycode) {
    }

    public final void showNotify() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    public final void hideNotify() {
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    /**
     * Only records the request; the thread performs it. With a current screen, state 3 disposes
     * that screen first; otherwise state 4 switches straight away.
     */
    public final void setScreen(Screen screen) {
        if (currentScreen != null) {
            nextScreen = screen;
            state = 3;
        } else {
            nextScreen = screen;
            state = 4;
        }
    }

    public final void run() {
        stopRequested = false;
        do {
            if (stopRequested) {
                break;
            }
            switch (state) {
                case -1:
                    if (waiting) {
                        waiting = false;
                        stageStartTime = System.currentTimeMillis();
                        // Stages advance while the index stays below game.getIndex(). With 3,
                        // stages 0, 1 and 2 are each painted, and the fourth advance moves to
                        // state 0.
                        if (++stage < game.getIndex()) {
                            game.setIndex(stage);
                            repaint();
                            serviceRepaints();
                        } else {
                            state = 0;
                        }
                    } else {
                        waiting = System.currentTimeMillis()
                                - stageStartTime >= game.getDuration(stage);
                    }
                    break;
                case 0:
                    // currentScreen is still null here, so setScreen goes straight to state 4.
                    setScreen(game.getNextLayer());
                    game.reset();
                    break;
                case 1:
                    // The screen is entered before state 2 lets key presses and painting reach it.
                    currentScreen.enter();
                    game.setPreviousLayer(currentScreen);
                    state = 2;
                    break;
                case 2:
                    long updateStart = System.currentTimeMillis();
                    long timeLeft = lastActivity + 14000L - updateStart;
                    if (timeLeft > 0) {
                        lastActivity = updateStart;
                    }
                    currentScreen.update();
                    repaint();
                    serviceRepaints();
                    long frameTime;
                    // Sleeps away what remains of the frame delay: with a delay of 50 ms and 20 ms
                    // spent, it sleeps 30 ms. An overrun only yields.
                    if ((frameTime = System.currentTimeMillis() - updateStart) < currentScreen
                            .getFrameDelay()) {
                        try {
                            Thread.sleep(currentScreen.getFrameDelay()
                                    - frameTime);
                        } catch (Exception e) {
                        }
                    } else {
                        Thread.yield();
                    }
                    break;
                case 3:
                    // The outgoing screen is disposed before being handed to the game, then state
                    // 4 installs the next one.
                    currentScreen.dispose();
                    game.setNextLayer(currentScreen);
                    state = 4;
                    break;
                case 4:
                    currentScreen = nextScreen;
                    nextScreen = null;
                    state = 1;
                    // After a switch, when the game reports done, collects garbage and pauses
                    // briefly before the next screen is entered.
                    if (game.isDone()) {
                        System.gc();
                        try {
                            Thread.sleep(60L);
                        } catch (Exception e) {
                        }
                    }
            }
        } while (true);
        // A screen is disposed here only if it was running; one caught mid-switch is not.
        if (currentScreen != null && state == 2) {
            currentScreen.dispose();
        }
        game.tick();
    }

    public static void clipToScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void paint(Graphics g) {
        clipToScreen(g);
        if (repaintPending) {
            game.paintOverlay(g, pendingPercent);
            repaintPending = false;
        } else {
            // During loading, the current stage is painted; nothing is painted in the switching
            // states.
            if (state == -1 && stage >= 0) {
                game.paintLayer(g, stage);
                return;
            }
            if (state == 2) {
                currentScreen.paint(g);
            }
        }
    }

    /**
     * Blocks until the overlay with this percentage has been painted.
     */
    public final void repaintWith(int percent) {
        pendingPercent = percent;
        repaintPending = true;
        repaint();
        serviceRepaints();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    protected final void sizeChanged(int w, int h) {
        int oldw = screenWidth;
        int oldh = screenHeight;
        // Each branch ends in setSize with the reported width and height. The screen is then given
        // screenWidth and screenHeight as setSize leaves them.
        if (w == 800 && oldw == 240 && h == 352 && oldh == 320) {
            setSize(800, 352);
        } else if (w == 240 && oldw == 800 && h == 320 && oldh == 352) {
            setSize(240, 320);
        } else if (w == 240 && oldw == 320 && h == 320 && oldh == 240) {
            setSize(240, 320);
        } else if (w == 320 && oldw == 240 && h == 240 && oldh == 320) {
            setSize(320, 240);
        } else {
            setSize(w, h);
        }
        if (currentScreen != null) {
            currentScreen.sizeChanged(screenWidth, screenHeight);
        }
    }
}
