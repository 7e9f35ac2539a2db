/*
 * Asks at start-up whether to play sound: paint shows the question with yes and no labels in the
 * bottom corners, and a key press sets MusicPlayer's sound flag and moves on to SplashScreen. The
 * font is loaded by enter and released by dispose, so paint relies on enter having run. While a
 * size change has paused the game, paint shows the wrapped landscape message instead and keys are
 * ignored.
 */
package unnamed;

import game.runner.Main;

import javax.microedition.lcdui.Graphics;

public final class SoundPromptScreen implements Screen {
    private static SoundPromptScreen instance = null;
    private BitmapFont font = null;

    public static SoundPromptScreen getInstance() {
        if (instance == null) {
            instance = new SoundPromptScreen();
        }
        return instance;
    }

    public final void resume() {

    }

    public final long getFrameDelay() {
        return 50L;
    }

    public final void enter() {
        // Reloaded on every enter, since dispose sets it to null.
        this.font = BitmapFont.load("pausemenu.map", 0);
    }

    public final void update() {

    }

    public final void paint(final Graphics g) {
        if (!Main.paused) {

            // Fills the screen with opaque black (alpha 0xff, colour 0) and outlines it with a
            // white frame 1 px in.
            BaseCanvas.fillAlphaRect(g, 0, 0, BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight(), 0xff, 0x00);
            g.setColor(0xffffff);
            g.drawRect(1, 1, BaseCanvas.getScreenWidth() - 2, BaseCanvas.getScreenHeight() - 2);

            BaseCanvas.setFont(g, this.font);
            // YES sits in the bottom-left corner and NO in the bottom-right, each 3 px from the
            // edges, while the question's bottom edge rests on the screen centre.
            BaseCanvas.drawString(g, Localizer.translate("ID_YES").toUpperCase(),
                    3, BaseCanvas.getScreenHeight() - 3, Graphics.BOTTOM | Graphics.LEFT);
            BaseCanvas.drawString(g, Localizer.translate("ID_NO").toUpperCase(),
                    BaseCanvas.getScreenWidth() - 3, BaseCanvas.getScreenHeight() - 3, Graphics.BOTTOM | Graphics.RIGHT);
            BaseCanvas.drawString(g, Localizer.translate("ID_ASK_SOUND").toUpperCase(),
                    BaseCanvas.getCenterX(), BaseCanvas.getCenterY(), Graphics.BOTTOM | Graphics.HCENTER);

        }
        else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            g.setColor(0x000000);
            Main.wrappedLines = BaseCanvas.wrapText(null, Localizer.translate("LANDE_SCAPE_MSG").toUpperCase(), RunLoop.getInstance().getWidth() - RunLoop.getInstance().getWidth()/3, Main.landscapeFont);
            for (int i = 0; i < Main.wrappedLines.size(); i++) {
                g.drawString(Main.wrappedLines.elementAt(i).toString().toUpperCase(),RunLoop.getInstance().getWidth()/2 - Main.landscapeFont.measure(Main.wrappedLines.elementAt(i).toString().toUpperCase())/2, RunLoop.getInstance().getHeight()/2 + i*Main.landscapeFont.getHeight() - Main.landscapeFont.getHeight()/2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void dispose() {
        this.font = null;
    }

    public final void pause() {

    }

    public final void keyPressed(final int keyCode) {
        if (!Main.paused) {
            switch (KeyMapper.normalizeKey(keyCode)) {
                // Code -7 turns sound off and -6 or -5 turn it on; both then go to SplashScreen,
                // and other keys leave the prompt up.
                case -7:
                    MusicPlayer.setSoundEnabled(false);
                    RunLoop.getInstance().setScreen(SplashScreen.getInstance());
                    break;

                case -6:
                case -5:
                    MusicPlayer.setSoundEnabled(true);
                    RunLoop.getInstance().setScreen(SplashScreen.getInstance());
                    break;
            }
        }

    }

    public final void keyReleased(final int keyCode) {

    }

    public final void sizeChanged(final int width, final int height) {
        // Same rule as the game screen: only the exact Main.screenWidth by screenHeight size
        // unpauses.
        if (width == Main.screenWidth && height == Main.screenHeight) {
            Main.paused = false;
            System.err.println("game resume");
        } else if (width != Main.screenWidth || height != Main.screenHeight) {
            Main.paused = true;
            System.err.println("size changed the game must be paused w=" + width + " h=" + height);
        }
    }
}
