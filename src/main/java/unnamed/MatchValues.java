package unnamed;

/**
 * The groups of one match, each with its text and span.
 */
public final class MatchValues {
    public final MatchHit match;

    public MatchValues(MatchHit match) {
        this.match = match;
    }

    /**
     * The group at index, or null when that group took no part in the match.
     */
    public final MatchGroup group(int index) {
        int start = match.matcher.start(index);
        if (start < 0) {
            return null;
        }
        // Matcher.end is exclusive, so the range stops one before it: a group from 2 to 5 gives
        // 2..4.
        return new MatchGroup(match.matcher.group(index), new IntRange(start, match.matcher.end(index) - 1, 1));
    }
}
