/*
 * Callbacks each screen gives the run loop: pause, resize, key handling, frame delay, and the
 * enter, update, dispose and paint steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {

    public void resume();
    public void pause();
    public void sizeChanged(int w, int h);

    public void keyPressed(int keyCode);
    public void keyReleased(int keyCode);
    public long getFrameDelay();

    public void enter();
    public void update();
    public void dispose();
    public void paint(Graphics g);
}
