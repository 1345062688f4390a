package unnamed;

/**
 * Blank and empty checks on text, the base of the string helpers.
 */
public abstract class Utils {
    /**
     * True when text is empty or holds only whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        // text must not be null; isBlankOrNull handles null. An empty text never enters the loop
        // and is blank.
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whitespace as the text helpers count it (the test ChatLayouts.isSpaceOrWhitespace makes):
     * Java whitespace or a Unicode space character such as the no-break space.
     */
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        // Unlike isBlankOrNull, "  " is not empty here.
        return text == null || text.length() == 0;
    }

    /**
     * True for null as well as for blank text.
     */
    public static boolean isBlankOrNull(CharSequence text) {
        return text == null || isBlank(text);
    }
}
