package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A list iterator over an AbstractReadOnlyList, starting at index; it can walk both ways but never
 * change the list.
 */
public final class ReadOnlyListIterator extends ReadOnlyIterator implements ListIterator {
    public ReadOnlyListIterator(AbstractReadOnlyList list, int index) {
        super(list);
        int size = list.size();
        // index may equal size: the iterator then starts past the last element, ready for
        // previous().
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        this.index = index;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement: from index 3, previous() returns element 2 and leaves index at 2.
        return ((AbstractReadOnlyList) this.source).get(--this.index);
    }

    @Override
    public final int previousIndex() {
        // Gives -1 at the start, as ListIterator requires.
        return this.index - 1;
    }

    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
