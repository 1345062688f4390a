package unnamed;

import org.json.JSONObject;

/**
 * One model weighed by ModelSearcher. SortComparator's default kind orders them: matches (a
 * target) first, then those whose name starts with the query, then the higher score, then the
 * catalog position.
 */
public final class RankedCandidate {
    /** The model, or null when it does not match the query. */
    public final JSONObject target;
    /**
     * Ranks below having a target and above score.
     */
    public final boolean preferred;
    public final int score;
    /**
     * The last tie-breaker, keeping catalog order among otherwise equal candidates.
     */
    public final int position;

    public RankedCandidate(JSONObject target, boolean preferred, int score, int position) {
        this.target = target;
        this.preferred = preferred;
        this.score = score;
        this.position = position;
    }
}
