package unnamed;

import java.util.Iterator;

/**
 * Walks iterator and wraps each element with its position.
 */
public final class IndexedIterator implements Iterator {
    public final Iterator iterator;
    /**
     * The next position to hand out, starting at 0.
     */
    public int index;

    public IndexedIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final Object next() {
        // The position is taken and increased before the underlying next runs, so it still
        // advances if that call throws.
        int current = index++;
        // The position wrapped past Integer.MAX_VALUE.
        if (current < 0) {
            throw new ArithmeticException("Index overflow has happened.");
        }
        return new IndexedEntry(current, iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
