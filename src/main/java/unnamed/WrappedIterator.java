package unnamed;

import java.util.Iterator;

/**
 * Hands out another iterator's elements read-only.
 */
public final class WrappedIterator implements Iterator {
    public final Iterator iterator;

    public WrappedIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.iterator.next();
    }

    @Override
    public final void remove() {
        // Removal always throws UnsupportedOperationException, so elements can be read through
        // this wrapper but never removed.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
