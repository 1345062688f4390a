/*
 * Compares two items in one of several ways, chosen by kind. Kinds 0 to 3 compare JSON objects: by
 * createdAt with the arguments swapped, by order, or by pinned with the arguments swapped. Kind 4
 * compares strings, kind 5 compares diagonals by x, and every other kind compares ranked
 * candidates.
 */
package unnamed;

import java.util.Comparator;

import org.json.JSONObject;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result;
        // Kinds 0 and 1 behave the same, and passing second before first reverses the order. A
        // missing createdAt counts as an empty string.
        switch (kind) { case 0:
        result = ChatUi.compareValues(ChatUi.optStringOrDefault((JSONObject) second, "createdAt", ""), ChatUi.optStringOrDefault((JSONObject) first, "createdAt", ""));
        break;
 case 1:
        result = ChatUi.compareValues(ChatUi.optStringOrDefault((JSONObject) second, "createdAt", ""), ChatUi.optStringOrDefault((JSONObject) first, "createdAt", ""));
        break;
 case 2: JSONObject firstJson = (JSONObject) first; JSONObject secondJson = (JSONObject) second;
        // Entries without an order go last
        result = ChatUi.compareValues((Integer) (firstJson.isNull("order") ? Integer.MAX_VALUE : firstJson.optInt("order")), (Integer) (secondJson.isNull("order") ? Integer.MAX_VALUE : secondJson.optInt("order")));
        break;
 case 3:
        // Arguments are swapped here as well, reversing the order of compareValues on pinned.
        result = ChatUi.compareValues(((JSONObject) second).optBoolean("pinned"), ((JSONObject) first).optBoolean("pinned"));
        break;
 // If the characters from index 4 up to the shorter length are equal, the shorter string comes
 // first. For "abcdX" against "abcdXY", index 4 matches, index 5 reaches the common length 5, and
 // 5 < 6 gives -1.
 case 4: String text = (String) first; String otherText = (String) second;
        // Characters are compared from index 4 on
        int common = Math.min(text.length(), otherText.length()); int index = 4; while(true) { if (index >= common) { int length = text.length(); int otherLength = otherText.length(); if (length == otherLength) { result = 0; } else if (length >= otherLength) { result = 1; } else { result = -1; } break; } char ch = text.charAt(index); char otherCh = otherText.charAt(index); if (ch != otherCh) { result = ChatUtilsKt.compareInts(ch, otherCh); if (result < 0) { result = -1; break; } result = 1; break; } ++index; }
        break;
 case 5:
        // Ascending by x: x values 3 and 7 give -4.
        result = ((DiffDiagonal) first).x - ((DiffDiagonal) second).x;
        break;
 // A candidate with a target comes first, then a preferred one. After that comes the higher score
 // (scores 7 and 3 give 3 - 7 = -4, so the first candidate leads), then the lower position.
 default: RankedCandidate candidate = (RankedCandidate) first; RankedCandidate otherCandidate = (RankedCandidate) second; if ((candidate.target == null) != (otherCandidate.target == null)) { result = candidate.target != null ? -1 : 1; } else if (candidate.preferred == otherCandidate.preferred) { result = otherCandidate.score - candidate.score; if (result != 0) { return result; } result = candidate.position - otherCandidate.position; if (result != 0) { return result; } result = 0; } else { result = candidate.preferred ? -1 : 1; }
        }

        return result;
    }
}
