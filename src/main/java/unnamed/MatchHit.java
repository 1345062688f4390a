package unnamed;

import java.util.List;
import java.util.regex.Matcher;

/**
 * One match of a pattern in input, read from the matcher that found it.
 */
public final class MatchHit {
    public final Matcher matcher;
    public final CharSequence input;
    public final MatchValues matchValues;

    public MatchHit(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
        this.matchValues = new MatchValues(this);
    }

    /**
     * The matched span, both ends included: a match of "ab" at 3 gives 3..4.
     */
    public final IndexRange range() {
        // Matcher's end is exclusive, hence the -1. An empty match at 3 gives 3..2, an empty
        // range.
        return new IntRange(matcher.start(), matcher.end() - 1, 1);
    }

    /**
     * The text of every group, group 0 first; a group that took no part gives "".
     */
    public final List getGroups() {
        return new MatchGroups(0, this);
    }

    /**
     * The next match after this one, or null. After an empty match the search moves on one
     * character so it cannot find the same spot again.
     */
    public final MatchHit next() {
        // Worked example: an empty match at 5 makes the next search start at 6.
        int nextIndex = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        // nextIndex may equal the input length, so an empty match at the very end can still be
        // found.
        if (nextIndex > input.length()) {
            return null;
        }
        // A fresh matcher over the same pattern, so this hit's matcher keeps its groups.
        return ChatUi.findMatchAt(matcher.pattern().matcher(input), nextIndex, input);
    }
}
