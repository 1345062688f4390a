/*
 * Orders JSONObjects by their displayMultiplier field scaled by a fixed integer, and leaves the
 * comparison itself to ChatUi.compareValues.
 */
package unnamed;

import java.util.Comparator;

import org.json.JSONObject;

public final class DisplayMultiplierComparator implements Comparator {
    public final int multiplier;

    public DisplayMultiplierComparator(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Double zero = 0.0d;
        JSONObject jSONObject = (JSONObject) obj;
        int i = this.multiplier;
        // A missing or non-numeric field counts as 0.0, and multiplier 0 maps every object to
        // zero. A negative multiplier flips the sign, e.g. -1 maps 2.5 to -2.5.
        Double valueOf = i != 0 ? Double.valueOf(jSONObject.optDouble("displayMultiplier", 0.0d) * i) : zero;
        JSONObject jSONObject2 = (JSONObject) obj2;
        int i2 = this.multiplier;
        return ChatUi.compareValues(valueOf, i2 != 0 ? Double.valueOf(jSONObject2.optDouble("displayMultiplier", 0.0d) * i2) : zero);
    }
}
