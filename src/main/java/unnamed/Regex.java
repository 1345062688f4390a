package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression with the search and split operations the code uses.
 */
public final class Regex {
    /**
     * Compiled once in the constructor, so an invalid pattern throws PatternSyntaxException here
     * and never later.
     */
    public final Pattern pattern;

    public Regex(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /**
     * The first match at or after startIndex, or null.
     */
    public final MatchHit find(CharSequence input, int startIndex) {
        return ChatUi.findMatchAt(pattern.matcher(input), startIndex, input);
    }

    /**
     * Every match in input, found lazily one after the other as the sequence is walked.
     */
    public static Sequence findAll(Regex regex, CharSequence input) {
        return new FoundMatches(regex, input);
    }

    /**
     * Splits input around the matches. Unlike String.split, empty pieces at the end are kept. A
     * positive limit caps the number of pieces, the last one holding the rest; 0 means no cap.
     */
    public final List split(int limit, CharSequence input) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
        Matcher matcher = pattern.matcher(input);
        // With limit 1 or no match at all, the whole input is the only piece, so empty input gives
        // one empty string and never an empty list.
        if (limit == 1 || !matcher.find()) {
            return ChatUtilsKt.listOfOne(input.toString());
        }
        // The starting capacity is capped at 10; the list grows past it when needed.
        ArrayList result = new ArrayList(limit > 0 ? Math.min(limit, 10) : 10);
        int lastStart = 0;
        // Limit 3 gives 2, so the loop stops after two pieces and the third holds the rest; limit
        // 0 gives -1, which no size equals.
        int lastSplit = limit - 1;
        do {
            result.add(input.subSequence(lastStart, matcher.start()).toString());
            lastStart = matcher.end();
            // With a limit, the last piece is left for the remainder below.
            if (lastSplit >= 0 && result.size() == lastSplit) {
                break;
            }
        } while (matcher.find());
        // Always added, even when empty: "a,b," split on "," gives "a", "b" and "".
        result.add(input.subSequence(lastStart, input.length()).toString());
        return result;
    }

    @Override
    public final String toString() {
        return pattern.toString();
    }

    /**
     * The sequence findAll returns: each walk starts a fresh search from the beginning.
     */
    static final class FoundMatches implements Sequence {
        final Regex regex;
        final CharSequence input;

        FoundMatches(Regex regex, CharSequence input) {
            this.regex = regex;
            this.input = input;
        }

        @Override
        public final java.util.Iterator iterator() {
            return new MatchIterator(this);
        }
    }
}
