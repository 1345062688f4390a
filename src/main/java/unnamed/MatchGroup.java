/*
 * Value object that pairs a matched string with its IntRange and compares and hashes by both.
 */
package unnamed;

public final class MatchGroup {
    public final String value;
    public final IntRange range;

    public MatchGroup(String value, IntRange range) {
        this.value = value;
        this.range = range;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once; otherwise it is equal only to another MatchGroup whose
        // value and range are both equal.
        if (this != other) {
            if (other instanceof MatchGroup) {
                MatchGroup group = (MatchGroup) other;
                if (value.equals(group.value) && range.equals(group.range)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the hashes as value * 31 + range, in step with equals; neither field may be
        // null.
        return value.hashCode() * 31 + range.hashCode();
    }

    @Override
    public final String toString() {
        return "MatchGroup(value=" + value + ", range=" + range + ")";
    }
}
