package unnamed;

/**
 * Blank and empty checks on text, the base of the string helpers.
 */
public abstract class Utils {
    /**
     * True when text is empty or holds only whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!ChatLayouts.isSpaceOrWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null as well as for blank text.
     */
    public static boolean isBlankOrNull(CharSequence text) {
        return text == null || isBlank(text);
    }
}
