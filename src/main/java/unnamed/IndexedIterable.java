package unnamed;

import java.util.Iterator;

/**
 * The elements of source each paired with its position (kind 0): iterating yields IndexedEntry
 * values 0, 1, 2, ...
 */
public final class IndexedIterable implements Iterable {
    public final int kind;
    public final Iterable source;

    public IndexedIterable(int kind, Iterable source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        // Each call starts a new IndexedIterator, so positions restart at 0. kind is not read
        // here.
        return new IndexedIterator(source.iterator());
    }
}
