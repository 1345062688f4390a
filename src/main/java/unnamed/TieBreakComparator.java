/*
 * Orders JSONObject items by a delegate comparator and settles its ties by one field chosen by
 * mode.
 */
package unnamed;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Breaks ties left by the delegate comparator, and mode chooses the tie-breaker. The delegate is
 * cast to SortComparator in modes 0 and 1 and to TieBreakComparator otherwise, so a wrong type throws
 * ClassCastException.
 */
public final class TieBreakComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;

    public TieBreakComparator(Comparator comparator, int i) {
        this.mode = i;
        this.delegate = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int compare;
        switch (this.mode) {
            case 0:
                compare = ((SortComparator) this.delegate).compare(obj, obj2);
                if (compare == 0) {
                    // Mode 0 settles ties by displayName, reading a missing name as "".
                    return ChatUi.compareValues(ChatUi.optStringOrDefault((JSONObject) obj, "displayName", ""), ChatUi.optStringOrDefault((JSONObject) obj2, "displayName", ""));
                }
                break;
            case 1:
                compare = ((SortComparator) this.delegate).compare(obj, obj2);
                if (compare == 0) {
                    // Mode 1 compares pinnedRank, where an unpinned item, or a pinned one without
                    // a rank, counts as 0.0; a pinned rank of 2.0 against an unpinned item
                    // compares 2.0 with 0.0.
                    Double unpinned = Double.valueOf(0.0d);
                    JSONObject jSONObject = (JSONObject) obj;
                    Double valueOf = jSONObject.optBoolean("pinned") ? Double.valueOf(jSONObject.optDouble("pinnedRank", 0.0d)) : unpinned;
                    JSONObject jSONObject2 = (JSONObject) obj2;
                    return ChatUi.compareValues(valueOf, jSONObject2.optBoolean("pinned") ? Double.valueOf(jSONObject2.optDouble("pinnedRank", 0.0d)) : unpinned);
                }
                break;
            default:
                compare = ((TieBreakComparator) this.delegate).compare(obj, obj2);
                if (compare == 0) {
                    // The arguments are swapped, so updatedAt is compared in the reverse of
                    // compareValues's order; a missing value reads as "".
                    return ChatUi.compareValues(ChatUi.optStringOrDefault((JSONObject) obj2, "updatedAt", ""), ChatUi.optStringOrDefault((JSONObject) obj, "updatedAt", ""));
                }
                break;
        }
        // A nonzero delegate result is returned unchanged in every mode.
        return compare;
    }
}
