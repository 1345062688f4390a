package unnamed;

/**
 * Compares {@link #value} and {@link #other} against {@link #minValue} and {@link #maxValue};
 * each group of bits in {@link #flags} lists the accepted outcomes (greater, equal, less).
 */
public final class GravityMatcher {
    public int flags;
    public int minValue;
    public int maxValue;
    public int value;
    public int other;

    /**
     * Each outcome is coded 1 for greater, 2 for equal and 4 for less. It is shifted into its
     * group: bits 0-2 for value against min, 4-6 for value against max, 8-10 for other against
     * min, 12-14 for other against max. A group with no bits set is not checked. For example,
     * flags 67 accept min <= value < max.
     */
    public final boolean matchesFlags() {
        int i = this.flags;
        if ((i & 7) != 0) {
            int i2 = this.value;
            int i3 = this.minValue;
            if (((i2 > i3 ? 1 : i2 == i3 ? 2 : 4) & i) == 0) {
                return false;
            }
        }
        if ((i & 112) != 0) {
            int i4 = this.value;
            int i5 = this.maxValue;
            if (((i4 > i5 ? 1 : i4 == i5 ? 2 : 4) << 4 & i) == 0) {
                return false;
            }
        }
        if ((i & 1792) != 0) {
            int i6 = this.other;
            int i7 = this.minValue;
            if (((i6 > i7 ? 1 : i6 == i7 ? 2 : 4) << 8 & i) == 0) {
                return false;
            }
        }
        if ((i & 28672) == 0) {
            return true;
        }
        int i8 = this.other;
        int i9 = this.maxValue;
        return ((i8 > i9 ? 1 : i8 == i9 ? 2 : 4) << 12 & i) != 0;
    }
}
