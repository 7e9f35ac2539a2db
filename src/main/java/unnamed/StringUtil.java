package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Text helpers: splitting, trimming, UTF-8 decoding, XML character references, and the Arabic
 * shaping that a bitmap font needs.
 */
public final class StringUtil {
    private static Random random = new Random();

    /**
     * How many presentation forms each letter from U+0621 to U+064A has: 1 isolated only, 2
     * isolated and final, 4 isolated, final, initial and medial, 0 none. The forms follow each other
     * from U+FE80 in letter order.
     */
    private static final String ARABIC_FORMS = "122224242444442222444444440000004444444224";
    private static final char TATWEEL = 0x0640;

    /**
     * The parts between separators; a text without one gives itself, and trailing empty parts are
     * dropped. Null gives null.
     */
    public static String[] split(char separator, String text) {
        if (text == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        while (parts.size() > 1 && ((String) parts.lastElement()).length() == 0) {
            parts.removeElementAt(parts.size() - 1);
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String trim(String text) {
        return text.trim();
    }

    /**
     * Every occurrence of target in text becomes replacement.
     */
    public static String replace(String target, String replacement, String text) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while ((found = text.indexOf(target, start)) != -1) {
            result.append(text.substring(start, found)).append(replacement);
            start = found + target.length();
        }
        return result.append(text.substring(start)).toString();
    }

    /**
     * UTF-8 bytes as a string.
     */
    public static String fromBytes(byte[] bytes, int offset, int length) {
        try {
            return new String(bytes, offset, length, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes, offset, length);
        }
    }

    /**
     * 0 to n-1.
     */
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    /**
     * True when the text holds an XML character reference or entity such as &amp;#65; or &amp;amp;.
     */
    public static boolean isEncoded(String text) {
        if (text == null) {
            return false;
        }
        int amp = text.indexOf('&');
        return amp != -1 && text.indexOf(';', amp) != -1;
    }

    /**
     * Replaces &amp;#NNN; &amp;#xHH; and the predefined entities by their characters. An unknown
     * entity stays as it is.
     */
    public static String decode(String text) {
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            int end = text.indexOf(';', i);
            if (ch != '&' || end == -1) {
                result.append(ch);
                i++;
                continue;
            }
            String entity = text.substring(i + 1, end);
            int decoded = -1;
            try {
                if (entity.startsWith("#x") || entity.startsWith("#X")) {
                    decoded = Integer.parseInt(entity.substring(2), 16);
                } else if (entity.startsWith("#")) {
                    decoded = Integer.parseInt(entity.substring(1));
                }
            } catch (NumberFormatException e) {
                decoded = -1;
            }
            if (entity.equals("amp")) {
                decoded = '&';
            } else if (entity.equals("lt")) {
                decoded = '<';
            } else if (entity.equals("gt")) {
                decoded = '>';
            } else if (entity.equals("quot")) {
                decoded = '"';
            } else if (entity.equals("apos")) {
                decoded = '\'';
            }
            if (decoded == -1) {
                result.append(ch);
                i++;
            } else {
                result.append((char) decoded);
                i = end + 1;
            }
        }
        return result.toString();
    }

    /**
     * True when the text holds an Arabic letter from U+0621 to U+064A.
     */
    public static boolean needsConversion(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (forms(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arabic letters become their joined presentation forms, and the text is put in drawing order:
     * reversed, with runs of digits and Latin letters kept in reading order.
     */
    public static String convert(String text) {
        StringBuffer shaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int count = forms(ch);
            if (count <= 0) {
                shaped.append(ch);
                continue;
            }
            boolean joinsPrevious = i > 0 && joinsNext(text.charAt(i - 1));
            boolean joinsFollowing = count == 4 && i + 1 < text.length() && joinsPrevious(text.charAt(i + 1));
            int form = 0;
            if (count == 2 && joinsPrevious) {
                form = 1;
            } else if (count == 4) {
                form = joinsPrevious ? (joinsFollowing ? 3 : 1) : (joinsFollowing ? 2 : 0);
            }
            shaped.append((char) (firstForm(ch) + form));
        }
        shaped.reverse();
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < shaped.length()) {
            int end = i;
            while (end < shaped.length() && isLeftToRight(shaped.charAt(end))) {
                end++;
            }
            if (end == i) {
                result.append(shaped.charAt(i++));
            } else {
                result.append(new StringBuffer(shaped.toString().substring(i, end)).reverse());
                i = end;
            }
        }
        return result.toString();
    }

    // Forms count of an Arabic letter, 0 for one without forms, -1 outside U+0621 to U+064A.
    private static int forms(char ch) {
        if (ch < 0x0621 || ch > 0x064A) {
            return -1;
        }
        return ARABIC_FORMS.charAt(ch - 0x0621) - '0';
    }

    private static int firstForm(char ch) {
        int code = 0xFE80;
        for (char c = 0x0621; c < ch; c++) {
            code += forms(c);
        }
        return code;
    }

    private static boolean joinsNext(char ch) {
        return forms(ch) == 4 || ch == TATWEEL;
    }

    private static boolean joinsPrevious(char ch) {
        return forms(ch) >= 2 || ch == TATWEEL;
    }

    private static boolean isLeftToRight(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }
}
