package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The string helpers: trimming, searching and splitting text. Whitespace is what Utils.isWhitespace
 * accepts.
 */
public abstract class StringUtils extends StringExtensions {
    /**
     * text without leading and trailing whitespace.
     */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        // end is inclusive: empty text gives -1 and an empty result; "  ab " gives start 2, end 3,
        // "ab".
        int end = text.length() - 1;
        while (start <= end && isWhitespace(text.charAt(start))) {
            start++;
        }
        // end >= start keeps a whitespace-only text from scanning back past start; it yields an
        // empty sequence.
        while (end >= start && isWhitespace(text.charAt(end))) {
            end--;
        }
        return text.subSequence(start, end + 1);
    }

    /**
     * text without trailing whitespace.
     */
    public static CharSequence trimEnd(CharSequence text) {
        int end = text.length() - 1;
        while (end >= 0 && isWhitespace(text.charAt(end))) {
            end--;
        }
        // All-whitespace text leaves end at -1 and returns an empty sequence.
        return text.subSequence(0, end + 1);
    }

    /**
     * text without every trailing occurrence of c: "a//" and '/' give "a".
     */
    public static String trimEnd(String text, char c) {
        int end = text.length() - 1;
        while (end >= 0 && text.charAt(end) == c) {
            end--;
        }
        return text.substring(0, end + 1);
    }

    /**
     * text without the delimiter around it, when it both starts and ends with it (a table row
     * "| a | b |" gives " a | b "); otherwise text unchanged, so "a | b |" keeps its last '|'.
     */
    public static String stripTrailing(String text, String delimiter) {
        // The length check keeps one delimiter from counting as both ends: "|" stays "|", while
        // "||" gives "".
        if (text.length() >= 2 * delimiter.length() && text.startsWith(delimiter) && text.endsWith(delimiter)) {
            return text.substring(delimiter.length(), text.length() - delimiter.length());
        }
        return text;
    }

    /**
     * The first n characters of text, or all of it when shorter.
     */
    public static String take(int n, String text) {
        // Negative n throws rather than returning an empty string.
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return text.substring(0, Math.min(n, text.length()));
    }

    public static boolean contains(CharSequence text, char c) {
        // Mask 0 means startIndex was given, as 0.
        return indexOf(text, c, 0, 0) >= 0;
    }

    public static boolean contains(CharSequence text, String other, boolean ignoreCase) {
        return indexOf(0, text, other, ignoreCase) >= 0;
    }

    public static boolean endsWith(CharSequence text, char c) {
        return text.length() > 0 && text.charAt(text.length() - 1) == c;
    }

    /**
     * The index of the first c at or after startIndex, or -1. mask is the call's default-argument
     * mask; its bit 2 means startIndex was not given and counts as 0.
     */
    public static int indexOf(CharSequence text, char c, int startIndex, int mask) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        for (int i = Math.max(startIndex, 0); i < text.length(); i++) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index of the first occurrence of other at or after startIndex, or -1. An empty other is
     * found at startIndex (clamped to the text).
     */
    public static int indexOf(int startIndex, CharSequence text, String other, boolean ignoreCase) {
        int start = Math.max(startIndex, 0);
        if (!ignoreCase && text instanceof String) {
            // String.indexOf already gives the same answers for an empty other and for a start
            // past the end.
            return ((String) text).indexOf(other, start);
        }
        int last = text.length() - other.length();
        if (other.length() == 0) {
            return Math.min(start, text.length());
        }
        String source = text.toString();
        // i stops at last so regionMatches never reads past the end; an other longer than the text
        // gives -1.
        for (int i = start; i <= last; i++) {
            if (source.regionMatches(ignoreCase, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits text at every delimiter; empty pieces are kept, so "a..b" on '.' gives "a", "", "b".
     */
    public static List split(CharSequence text, char[] delimiters) {
        // 10 is only a starting capacity.
        ArrayList result = new ArrayList(10);
        String source = text.toString();
        int start = 0;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            boolean delimiter = false;
            for (char d : delimiters) {
                if (c == d) {
                    delimiter = true;
                    break;
                }
            }
            if (delimiter) {
                result.add(source.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last delimiter is always added, so empty text gives one empty piece
        // and "a." gives "a", "".
        result.add(source.substring(start));
        return result;
    }

    /**
     * The lines of text, split at "\r\n", "\n" or "\r"; a trailing line break gives a last empty
     * line.
     */
    public static List lines(CharSequence text) {
        ArrayList result = new ArrayList();
        String source = text.toString();
        int start = 0;
        int i = 0;
        while (i < source.length()) {
            char c = source.charAt(i);
            if (c == '\n' || c == '\r') {
                result.add(source.substring(start, i));
                // "\r\n" is one break.
                if (c == '\r' && i + 1 < source.length() && source.charAt(i + 1) == '\n') {
                    // Skipping the '\n' here puts start after it, so "a\r\nb" gives "a", "b" with
                    // no empty line between.
                    i++;
                }
                start = i + 1;
            }
            i++;
        }
        // Always added, so empty text gives one empty line.
        result.add(source.substring(start));
        return result;
    }
}
