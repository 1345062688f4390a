package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the ints of a progression from first to last (already aligned to the step), both
 * included. hasNext is also readable as a field.
 */
public final class StepIterator implements Iterator {
    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public StepIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // Example: first 1, last 7, step 3 yields 1, 4, 7; first 5, last 1, step 1 yields nothing.
        this.hasNext = step > 0 ? first <= last : first >= last;
        // An empty walk parks next on the final element so nothing is ever produced.
        this.next = this.hasNext ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return hasNext;
    }

    public final int nextInt() {
        int value = next;
        // The end is found by equality, not by comparison, which is why last must already lie on
        // the step.
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            // The final element is returned once; the next call throws.
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
