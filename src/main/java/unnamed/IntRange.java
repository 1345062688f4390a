package unnamed;

public final class IntRange extends IndexRange {
    /**
     * first 1 is greater than last 0, so this range is empty.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Every empty range equals every other empty range, whatever its bounds. Step is never
            // compared.
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) other;
            if (this.first != intRange.first || this.last != intRange.last) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            // All empty ranges share -1, which keeps hashCode consistent with equals.
            return -1;
        }
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        if (this.first > this.last) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
