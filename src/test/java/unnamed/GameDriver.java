package unnamed;

import game.runner.Main;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import static org.junit.Assert.fail;

/**
 * Starts the game once, the way the emulator starts the MIDlet, lets its RunLoop reach the sound
 * prompt, then stops the loop's thread and steps the screens by hand as the loop does: switch,
 * update, paint.
 */
final class GameDriver {
    static Main main;
    static final Image frame = Image.createImage(240, 320);

    /** Stands in for Main while the loop's thread is stopped, so that stopping ends nothing. */
    private static final Layer IDLE = new Layer() {
        public int getIndex() { return 0; }
        public long getDuration(int i) { return 0; }
        public void setIndex(int i) { }
        public void reset() { }
        public void paintLayer(Graphics g, int i) { }
        public void paintOverlay(Graphics g, int i) { }
        public void tick() { }
        public Screen getNextLayer() { return null; }
        public void setNextLayer(Screen s) { }
        public void setPreviousLayer(Screen s) { }
        public boolean isDone() { return false; }
    };

    static synchronized void start() throws Exception {
        if (main != null) {
            return;
        }
        main = new Main();
        launch();
        // Layout reads the menu's frame sizes once, on first use, as after the menu's first load.
        Assets.loadMenu();
        if (Layout.centerX != 120) {
            fail("Layout not set up for 240x320");
        }
    }

    /** Starts the MIDlet as the emulator does and stops its loop's thread at the sound prompt. */
    static void launch() throws Exception {
        MIDletBridge.getMIDletAccess(main).startApp();
        long end = System.currentTimeMillis() + 30000;
        while (!(current() instanceof SoundPromptScreen && ((Integer) get(RunLoop.getInstance(), "state")).intValue() == 2)) {
            if (System.currentTimeMillis() > end) {
                fail("the run loop did not reach the sound prompt");
            }
            Thread.sleep(20);
        }
        Thread thread = (Thread) get(RunLoop.getInstance(), "thread");
        RunLoop.getInstance().setGame(IDLE);
        RunLoop.getInstance().stop();
        thread.join(10000);
        RunLoop.getInstance().setGame(main);
    }

    static Screen current() {
        return (Screen) get(RunLoop.getInstance(), "currentScreen");
    }

    static Screen next() {
        return (Screen) get(RunLoop.getInstance(), "nextScreen");
    }

    /** What the loop does once a screen was asked for: dispose the old one, enter the new one. */
    static void step() {
        Screen next = next();
        if (next == null) {
            return;
        }
        if (current() != null && ((Integer) get(RunLoop.getInstance(), "state")).intValue() == 3) {
            current().dispose();
        }
        set(RunLoop.getInstance(), "currentScreen", next);
        set(RunLoop.getInstance(), "nextScreen", null);
        next.enter();
        set(RunLoop.getInstance(), "state", new Integer(2));
        next.update();
        RunLoop.getInstance().paint(frame.getGraphics());
    }

    static void show(Screen screen) {
        RunLoop.getInstance().setScreen(screen);
        step();
    }

    /** One pass of the loop: a pending switch, else update and paint. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            if (next() != null) {
                step();
            } else {
                current().update();
                RunLoop.getInstance().paint(frame.getGraphics());
            }
        }
    }

    static void until(Class screen, int maxFrames) {
        for (int i = 0; i < maxFrames && !screen.isInstance(current()); i++) {
            frames(1);
        }
        if (!screen.isInstance(current())) {
            fail(screen.getName() + " not reached, at " + current());
        }
    }

    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** A key press, then the repaint that the loop does before the next one comes. */
    static void key(int code) {
        RunLoop.getInstance().keyPressed(code);
        if (next() == null) {
            RunLoop.getInstance().paint(frame.getGraphics());
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A field of an object, or a static one of a class. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.toString());
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static Field field(Object target, String name) {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
