package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Static text helpers: writing direction, word wrap and truncation.
 */
public final class TextUtils {

    private static final String ELLIPSIS = "...";

    private TextUtils() {
    }

    /**
     * Returns true if the phone's language is written right to left (Arabic, Hebrew, Persian, Urdu).
     */
    public static boolean isRightToLeft() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            return false;
        }
        locale = locale.toLowerCase();
        return locale.startsWith("ar") || locale.startsWith("he") || locale.startsWith("iw")
                || locale.startsWith("fa") || locale.startsWith("ur");
    }

    /**
     * Wraps the text from startIndex into at most maxLines lines that fit the width. Lines break
     * at spaces and new lines; a word longer than the width is broken.
     */
    public static String[] wrap(String text, Font font, int width, int startIndex, int maxLines) {
        Vector lines = new Vector();
        int length = (text == null) ? 0 : text.length();
        int start = startIndex;
        while (start < length && lines.size() < maxLines) {
            // A wrapped line does not start with the space it broke at
            while (start < length && text.charAt(start) == ' ') {
                start++;
            }
            int end = start;
            int lastSpace = -1;
            while (end < length && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end + 1 - start) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            int next = end + 1; // past the new line, or the end of the text
            if (end < length && text.charAt(end) != '\n') {
                // The line is full: break at the space that did not fit, the last space, or inside a too long word
                if (text.charAt(end) != ' ' && lastSpace > start) {
                    end = lastSpace;
                } else if (end == start) {
                    end = start + 1;
                }
                next = end;
            }
            lines.addElement(text.substring(start, end));
            start = next;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Returns the text if it fits the width, else the text cut to fit with an ellipsis.
     */
    public static String truncate(String text, Font font, int width) {
        if (font.stringWidth(text) <= width) {
            return text;
        }
        int end = text.length();
        int ellipsisWidth = font.stringWidth(ELLIPSIS);
        while (end > 0 && font.substringWidth(text, 0, end) + ellipsisWidth > width) {
            end--;
        }
        return text.substring(0, end) + ELLIPSIS;
    }
}
