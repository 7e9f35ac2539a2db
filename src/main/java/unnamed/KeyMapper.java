package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key code filtering and mapping.
 */
public final class KeyMapper {

    public static boolean keyEnabled = false;

    private static boolean leftPressed  = false;
    private static boolean rightPressed = false;

    /**
     * Passes through the dialer keys (# and *), the numeric keys and the
     * negative codes from -1 to -10; every other code becomes
     * {@code Integer.MIN_VALUE}.
     */
    public static int normalizeKey(int keyCode) {
        int newKey;
        // Dialer keys (# and *) and numeric keys pass through unchanged.
        if (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR
                || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
            newKey = keyCode;
        } else if (keyCode < 0 && keyCode >= -10) {
            newKey = keyCode;
        } else {
            newKey = Integer.MIN_VALUE;
        }
        return newKey;
    }

    /**
     * Normalizes the key code, then maps the keypad digits 2, 4, 5, 6 and 8
     * to the same codes as the negative keys -1, -3, -5, -4 and -2.
     */
    public static int mapKeyCode(int keyCode) {
        int newKey;
        // Digits 2, 4, 5, 6 and 8 fold onto the same value as their negative partner, so callers
        // test one code per pair. Everything else is returned as normalized, including
        // Integer.MIN_VALUE.
        switch (newKey = normalizeKey(keyCode)) {
            case -5:
            case Canvas.KEY_NUM5:
                return -5;
            case -4:
            case Canvas.KEY_NUM6:
                return -4;
            case -3:
            case Canvas.KEY_NUM4:
                return -3;
            case -2:
            case Canvas.KEY_NUM8:
                return -2;
            case -1:
            case Canvas.KEY_NUM2:
                return -1;
            default:
                return newKey;
        }
    }
}
