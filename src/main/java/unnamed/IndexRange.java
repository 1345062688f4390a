package unnamed;

import java.util.Iterator;

/**
 * The ints from first to last, both included, stepping by step (negative steps count down).
 * last is moved onto the last value the step actually reaches, so 0 to 9 by 4 ends at 8.
 */
public class IndexRange implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IndexRange(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = first;
        // equals, hashCode and toString all see the aligned last, so 0..9 step 4 and 0..8 step 4
        // compare equal.
        this.last = ChatUi.alignIndex(first, last, step);
        this.step = step;
    }

    /**
     * A progression is empty when its first value already lies past last in the step's direction.
     */
    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator iterator() {
        return new StepIterator(first, last, step);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IndexRange)) {
            return false;
        }
        IndexRange range = (IndexRange) other;
        // Every empty progression equals every other empty one.
        return (isEmpty() && range.isEmpty()) || (first == range.first && last == range.last && step == range.step);
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1 to match equals; otherwise the arithmetic may wrap on
        // overflow without error.
        return isEmpty() ? -1 : (((first * 31) + last) * 31) + step;
    }

    @Override
    public String toString() {
        // A descending range prints its step as positive, so step -2 shows as "step 2". The
        // negation can't overflow because the constructor refuses MIN_VALUE.
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + (-step);
    }
}
