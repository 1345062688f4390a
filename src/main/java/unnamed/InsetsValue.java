package unnamed;

/**
 * Four edge insets in pixels.
 */
public final class InsetsValue {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsValue(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the same argument order as the constructor: left, top, right, bottom.
     */
    public static InsetsValue of(int left, int top, int right, int bottom) {
        return new InsetsValue(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InsetsValue)) {
            return false;
        }
        InsetsValue insets = (InsetsValue) other;
        return left == insets.left && top == insets.top && right == insets.right && bottom == insets.bottom;
    }

    @Override
    public final int hashCode() {
        // Folds the edges in field order, so equal insets hash alike. Example: (1, 2, 3, 4) gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
