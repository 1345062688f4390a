package unnamed;

public abstract class StringExtensions extends Utils {
    public static boolean endsWith(String text, String suffix) {
        // Throws NullPointerException on null text.
        text.getClass();
        return text.endsWith(suffix);
    }

    /**
     * Two nulls are equal. A null and a non-null value are not.
     */
    public static boolean equalsIgnoreCaseNullable(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return first.equalsIgnoreCase(second);
    }

    public static String replaceAllOccurrences(String text, String oldValue, String newValue) {
        text.getClass();
        int index = StringUtils.indexOf(0, text, oldValue, false);
        if (index < 0) {
            return text;
        }
        int length = oldValue.length();
        // Step at least one character so an empty search string still advances.
        int step = length >= 1 ? length : 1;
        // The buffer is sized for one replacement. The value is negative only on int overflow,
        // since the match guarantees that text is at least as long as oldValue.
        int capacity = (text.length() - length) + newValue.length();
        if (capacity < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(capacity);
        int start = 0;
        do {
            sb.append((CharSequence) text, start, index).append(newValue);
            start = index + length;
            // Stops once a match lies at the very end of the text, so an empty search string
            // cannot search past it.
            if (index >= text.length()) {
                break;
            }
            index = StringUtils.indexOf(index + step, text, oldValue, false);
        } while (index > 0);
        sb.append((CharSequence) text, start, text.length());
        return sb.toString();
    }

    public static boolean regionStartsWith(String text, String prefix, int startIndex, boolean ignoreCase) {
        // Throws NullPointerException on null text.
        text.getClass();
        if (!ignoreCase) {
            return text.startsWith(prefix, startIndex);
        }
        return text.regionMatches(ignoreCase, startIndex, prefix, 0, prefix.length());
    }

    public static boolean startsWithOptionalIgnoreCase(String text, String prefix, boolean ignoreCase) {
        text.getClass();
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
