/*
 * Static helpers built around a fixed table holding 1 through 14. One copies a prefix of that
 * table, and the others throw on a non-null value or on a zero count.
 */
package unnamed;

public abstract class ArrayUtil {
    public static final int[] sequence;

    public static String concatIntString(int intValue, String obj) {
        return obj + intValue;
    }

    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static int decrement (int count) {
        int decrement = 1;
        if (count == 0) {
            // throw null raises a NullPointerException, so decrement(0) fails instead of returning
            // -1.
            throw null;
        }

        return count - decrement;
    }

    public static int[] copyPrefix(int length) {
        int[] diminutive = new int[length];
        // copyPrefix(3) returns {1, 2, 3}, and any length above 14 makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(sequence, 0, diminutive, 0, length);

        return diminutive;
    }

    static {
        sequence = new int[14];

        int index = 0;
        for (int count = 14; index < count; ++index) {
            sequence[index] = 1 + index;
        }
    }
}
