/*
 * Runs the end-of-game screen: it plays the win or loss model animation, slides a translucent
 * backdrop open, then collects a name and a phone number, and when both are filled it records the
 * score and moves to the score list. The focusedField value doubles as the stage: 2 while the
 * model animates, 3 while the backdrop widens and then grows taller, and 0 or 4 once the name or
 * phone field takes input. Keys reach a T9Input, which writes back through the TextInput methods
 * typeChar and replaceLastChar. enter must run before update or paint, since it loads the fonts
 * and resets the stage.
 */
package unnamed;

import game.runner.Main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

public final class NameEntryScreen implements Screen, TextInput {

    /**
     * Created lazily by getInstance, so the same fields, including typed text, persist between
     * visits; enter does not clear nameValue or phoneValue.
     */
    private static NameEntryScreen instance = null;

    /**
     * Built once in the constructor with this screen as its TextInput target; any key outside the
     * special codes goes to it while a field has focus.
     */
    private T9Input keyboard;
    private String nameHint;
    private String phoneHint;
    private String nameValue = "";
    private String phoneValue = "";
    /**
     * Set when confirm is pressed with an empty field, which outlines that field's box in red;
     * cleared by the next key passed to the keyboard.
     */
    private boolean invalidField = false;
    /**
     * Both are flipped by update while a field has focus; when caretToggled is false, paint hides
     * the last character of the focused field.
     */
    private boolean caretVisible;
    private boolean caretToggled;
    /**
     * Width of thirteen W characters in the field font, measured in enter; both input boxes use it
     * and are centred on the canvas.
     */
    private int fieldWidth;
    private BitmapFont font;
    private BitmapFont titleFont;
    /**
     * Stage and focus in one value: 2 model animation, 3 backdrop sliding, 0 name field, 4 phone
     * field.
     */
    private int focusedField;

    /**
     * Set from outside before entering: enter treats 0 as a win and any other value as a loss,
     * while paint shows the loss picture and message only for 1.
     */
    static int outcome = 0;
    /**
     * 1 while the backdrop widens, 0 while it grows taller; slideHeight starts at 50, so the
     * backdrop first appears as a 50-pixel strip.
     */
    private int phase = 1;
    private int slideHeight = 50;
    private int slideWidth = 0;
    private String winMessage;
    private String loseMessage;

    public static NameEntryScreen getInstance() {
        if (instance == null) {
            instance = new NameEntryScreen();
        }
        return instance;
    }

    public NameEntryScreen() {
        keyboard = new T9Input(this);
    }

    public final void resume() {
    }

    public final void pause() {
    }

    /**
     * A size matching the stored screen size clears the shared pause flag, and any other size sets
     * it; update, keyPressed and paint all check that flag.
     */
    public final void sizeChanged(int w, int h) {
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

    public final void keyPressed(int keyCode) {
        if (Main.paused) {
            return;
        }
        // Special keys are matched on the normalized code, but the default branch hands the raw
        // keyCode to the keyboard.
        int k = KeyMapper.normalizeKey(keyCode);

        System.out.println("-----" + k);
        switch (k) {
            // Deletes the last character of the focused field; on an empty field nothing changes.
            case -8:
                if (focusedField == 0 || focusedField == 4) {
                    System.err.println("remove");
                    if (focusedField == 0) {
                        if (nameValue.length() > 0) {
                            nameValue = nameValue.substring(0, nameValue.length() - 1);
                        }
                    } else if (phoneValue.length() > 0) {
                        phoneValue = phoneValue.substring(0, phoneValue.length() - 1);
                    }
                }
                break;
            // Leaves for the high-score list without saving, stopping the looping loss sound
            // first; this works in every stage, not only once a field has focus.
            case -7:
                try {
                    Assets.deadSound.stopPlayer();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                ScoreScreen.getInstance().mode = 0;
                RunLoop.getInstance().setScreen(ScoreScreen.getInstance());
                break;
            // Confirm saves only when both fields have text: the score is stored under the name,
            // both values go to preferences, and the score screen opens in list mode. With name AB
            // and an empty phone, invalidField is set instead and the phone box turns red.
            case -6:
            case -5:
                if (focusedField == 0 || focusedField == 4) {
                    if (nameValue.length() > 0 && phoneValue.length() > 0) {
                        try {
                            Assets.deadSound.stopPlayer();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        BubbleScores.getInstance().addScore(
                                nameValue, GameState.score);

                        Preferences.getInstance().setString(nameValue, "NAME");
                        Preferences.getInstance().setString(phoneValue, "PHONE");

                        ScoreScreen.getInstance().mode = 0;
                        RunLoop.getInstance().setScreen(ScoreScreen.getInstance());
                    } else {
                        invalidField = true;
                    }
                }
                break;
            // -2 and -1 both swap focus between the two fields; from stage 2 or 3, either key
            // moves straight to the name field.
            case -2:
                if (focusedField == 0) {
                    focusedField = 4;
                } else {
                    focusedField = 0;
                }
                break;
            case -1:
                if (focusedField == 0) {
                    focusedField = 4;
                } else {
                    focusedField = 0;
                }
                break;
            default:
                // Keys are ignored while the animation or backdrop is still running.
                if (focusedField == 0 || focusedField == 4) {
                    keyboard.handleKey(keyCode);
                    invalidField = false;
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final long getFrameDelay() {
        return 100;
    }

    public final void enter() {
        System.gc();
        winMessage = Localizer.translate("WINMSG");
        loseMessage = Localizer.translate("LOSTMSG");

        nameHint = Localizer.translate("NAME");
        phoneHint = Localizer.translate("PHONE");

        // A win plays model sequence 1; a loss plays sequence 2 and starts the loss sound with 100
        // loops, which the leave and confirm keys stop.
        if (outcome == 0) {
            Assets.model.setSequence(1);
        } else {
            Assets.model.setSequence(2);
            Assets.deadSound.setLoops(100);
            Assets.deadSound.startIfEnabled();
        }

        new T9Input(this);

        // Starting at stage 2 makes update run the model animation before any input is accepted.
        focusedField = 2;
        caretVisible = false;
        caretToggled = false;

        font = BitmapFont.load("textmenufont.map", 0);
        titleFont = BitmapFont.load("/menufont.map", 0);
        fieldWidth = font.measure("WWWWWWWWWWWWW");
        phase = 1;
        slideHeight = 50;
        slideWidth = 0;
    }

    public final void update() {
        if (Main.paused) {
            return;
        }
        if (focusedField == 2) {
            // advanceFrame returns true once the last frame has shown for its full length, which
            // starts the backdrop.
            if (Assets.model.advanceFrame()) {
                focusedField = 3;
            }

        } else if (focusedField == 3) {
            if (phase == 1) {
                // The width grows by the value SpriteSheet.moveToward(0, width, 4) gives each
                // frame until it covers the screen width, then the height grows the same way from
                // 50; reaching full height gives focus to the name field.
                slideWidth += SpriteSheet.moveToward(0, RunLoop.getScreenWidth(), 4);

                if (slideWidth >= RunLoop.getScreenWidth()) {
                    phase = 0;
                }

            } else {
                slideHeight += SpriteSheet.moveToward(0, RunLoop.getScreenHeight(), 4);

                if (slideHeight >= RunLoop.getScreenHeight()) {
                    focusedField = 0;
                }
            }
        } else if (focusedField == 0 || focusedField == 4) {
            // While the keyboard reports repeating, the caret stays hidden and caretToggled flips
            // each frame, so paint alternately shows and hides the last character; otherwise the
            // caret blinks and the whole text shows.
            if (keyboard.isRepeating()) {
                caretToggled = !caretToggled;
                caretVisible = false;
            } else {
                caretVisible = !caretVisible;
                caretToggled = true;
            }
        }
    }

    public final void dispose() {
        System.gc();
    }

    public final void paint(Graphics g) {
        // While paused, only the orientation message is drawn, wrapped to two thirds of the canvas
        // width (160 pixels on a 240-pixel canvas) and centred line by line around the middle.
        if (Main.paused) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());

            g.setColor(0x000000);
            Main.wrappedLines = BaseCanvas.wrapText(null, Localizer.translate("LANDE_SCAPE_MSG").toUpperCase(), RunLoop.getInstance().getWidth() - RunLoop.getInstance().getWidth() / 3, Main.landscapeFont);

            for (int i = 0; i < Main.wrappedLines.size(); i++) {
                g.drawString(Main.wrappedLines.elementAt(i).toString().toUpperCase(), RunLoop.getInstance().getWidth() / 2 - Main.landscapeFont.measure(Main.wrappedLines.elementAt(i).toString().toUpperCase()) / 2, RunLoop.getInstance().getHeight() / 2
                        + Main.landscapeFont.getHeight() * i
                        - Main.landscapeFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Layers are drawn back to front: black fill, result picture, hand, balloon with
            // message, model, then backdrop and fields on top.
            RunLoop.fillAlphaRect(g, 0, 0, RunLoop.getScreenWidth(), RunLoop.getScreenHeight(), 255, 0x000000);

            RunLoop.drawImage(g, Assets.winLostScreen, RunLoop.getCenterX(), RunLoop.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);

            if (outcome == 1) {
                Assets.hand.drawFrame(g, Layout.handX, Layout.handLostY, 1);
            } else {
                Assets.hand.drawFrame(g, Layout.handX, Layout.handWonY, 0);
            }

            RunLoop.drawImage(g, Assets.largeBalloon, Layout.balloonX, Layout.balloonY, Graphics.HCENTER | Graphics.VCENTER);

            RunLoop.setFont(g, titleFont);

            String msg = outcome == 1 ? loseMessage : winMessage;
            // The message is wrapped to the balloon width less 4 pixels, one title-font line per
            // step down from Layout.messageY.
            Vector lines = BaseCanvas.wrapText(
                    null,
                    msg,
                    Assets.largeBalloon.getWidth() - 4,
                    titleFont
            );

            int textY = Layout.messageY;

            for (int i = 0; i < lines.size(); i++) {
                RunLoop.drawString(g, lines.elementAt(i).toString(), Layout.messageX, textY, Graphics.HCENTER | Graphics.BASELINE);
                textY += titleFont.getHeight();
            }

            Assets.model.draw(g, Layout.modelX, Layout.modelY);

            if (focusedField == 3) {
                drawBackdrop(g);
            } else if (focusedField == 0 || focusedField == 4) {
                drawBackdrop(g);

                // The caret sits just past the drawn text, or past the hint when the field is
                // empty; with a 12-pixel font it is 17 pixels above centre for the name and 2
                // below for the phone.
                if (caretVisible) {
                    System.err.println("draw caret");

                    BaseCanvas.setFont(g, font);

                    int caretX = BaseCanvas.getCenterX() - fieldWidth / 2 + 2;
                    int caretY = BaseCanvas.getCenterY() - (font.getHeight() + 5);

                    if (focusedField == 4) {
                        caretY += font.getHeight() + 5 + 2;
                    }

                    if (focusedField == 0) {
                        if (nameValue.length() > 0) {
                            caretX += font.measure(nameValue.toUpperCase());
                        } else {
                            caretX += font.measure(nameHint);
                        }
                    } else if (phoneValue.length() > 0) {
                        caretX += font.measure(phoneValue.toUpperCase());
                    } else {
                        caretX += font.measure(phoneHint);
                    }

                    RunLoop.setColor(g, 0xFFFFFF);

                    RunLoop.drawText(g, "|", caretX, caretY + 1, Graphics.TOP | Graphics.LEFT);
                }

                int textX = BaseCanvas.getCenterX() - fieldWidth / 2 + 2;
                int boxX = BaseCanvas.getCenterX() - fieldWidth / 2;
                int boxY = BaseCanvas.getCenterY() - (font.getHeight() + 5);

                int color = 0xFFFFFF;

                // The name box is outlined red only after a failed confirm with the name empty; an
                // empty field's hint is then drawn in green whatever colour its box used.
                if (nameValue.length() == 0 && invalidField) {
                    color = 0xff0000;
                }

                g.setColor(color);

                RunLoop.setFont(g, font);

                g.drawRect(boxX, boxY, fieldWidth, font.getHeight() + 2);

                String text = nameValue;

                if (text.equals("")) {
                    text = nameHint;
                    g.setColor(0x00ff00);
                }

                // When caretToggled is false, the focused field is drawn without its last
                // character, so a pending letter blinks.
                if (!caretToggled && focusedField == 0 && !text.equals("")) {
                    RunLoop.drawString(g, text.substring(0, text.length() - 1).toUpperCase(), textX, boxY + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    RunLoop.drawString(g, text.toUpperCase(), textX, boxY + 1, Graphics.TOP | Graphics.LEFT);
                }

                // The phone box sits the font height plus 7 pixels below the name box, the same
                // offset used for the caret.
                int phoneBoxY = boxY + (font.getHeight() + 5 + 2);

                g.setColor(phoneValue.length() == 0 && invalidField ? 0xFF0000 : 0xFFFFFF);
                g.drawRect(boxX, phoneBoxY, fieldWidth, font.getHeight() + 2);

                String phone = phoneValue;

                if (phone.equals("")) {
                    phone = phoneHint;
                    g.setColor(0x00ff00);
                }

                if (!caretToggled && focusedField == 4 && !phone.equals("")) {
                    RunLoop.drawString(g, phone.substring(0, phone.length() - 1).toUpperCase(), textX, phoneBoxY + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    RunLoop.drawString(g, phone.toUpperCase(), textX, phoneBoxY + 1, Graphics.TOP | Graphics.LEFT);
                }

                int buttonX;
                int buttonY;

                // Command frames 4 and 6 are drawn in the bottom-right and bottom-left corners, 2
                // pixels in from the edges.
                buttonX = RunLoop.getScreenWidth() - Assets.commands.getWidth() - 2;
                buttonY = RunLoop.getScreenHeight() - Assets.commands.getHeight() - 2;

                Assets.commands.drawFrame(g, buttonX, buttonY, 4);

                buttonX = 2;

                buttonY = RunLoop.getScreenHeight() - Assets.commands.getHeight() - 2;
                Assets.commands.drawFrame(g, buttonX, buttonY, 6);
            }

        }
    }

    /**
     * Translucent box at alpha 200, centred on the screen and sized by the current slide width and
     * height; at full size it covers the screen.
     */
    private void drawBackdrop(Graphics g) {
        BaseCanvas.fillAlphaRect(
                g,
                RunLoop.getCenterX() - slideWidth / 2,
                RunLoop.getCenterY() - slideHeight / 2,
                slideWidth,
                slideHeight,
                200,
                0x615A8F);
    }

    /**
     * Called by the keyboard to add a character: the name gets it when focusedField is 0, the
     * phone in every other stage.
     */
    public final void typeChar(char ch) {
        if (focusedField == 0) {
            nameValue = new StringBuffer(nameValue).append(ch).toString();
        } else {
            phoneValue = new StringBuffer(phoneValue).append(ch).toString();
        }
    }

    /**
     * Replaces the last character of the focused field with the given one.
     */
    public final void replaceLastChar(char ch) {
        StringBuffer input;
        if (focusedField == 0) {
            // An empty field has no character to replace, so the call does nothing.
            if (nameValue.length() == 0) {
                return;
            }
            input = new StringBuffer(nameValue);
            input.deleteCharAt(input.length() - 1);
            nameValue = input.append(ch).toString();
        } else {
            if (phoneValue.length() == 0) {
                return;
            }
            input = new StringBuffer(phoneValue);
            input.deleteCharAt(input.length() - 1);
            phoneValue = input.append(ch).toString();
        }
    }

    /**
     * Returns the phone text for every focus value except 0.
     */
    public final String getText() {
        if (focusedField == 0) {
            return nameValue;
        }
        if (focusedField == 4) {
            return phoneValue;
        }
        return phoneValue;
    }

    /**
     * Fixed answers given to the keyboard: never empty, always editing, and at most 10 characters.
     */
    public final boolean isEmpty() {
        return false;
    }

    public final boolean isEditing() {
        return true;
    }

    public final int getMaxLength() {
        return 10;
    }

    /**
     * Mode 1 for the name field, 2 otherwise; setMode ignores requests to change it.
     */
    public final int getMode() {
        if (focusedField == 0) {
            return 1;
        }
        return 2;
    }

    public final void setMode(int mode) {
    }
}
