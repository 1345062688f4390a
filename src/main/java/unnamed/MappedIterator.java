/*
 * Maps a sequence lazily. Each next call pulls one element from the source sequence's iterator and
 * passes it through the collection's transform, so values are computed only as they are read.
 */
package unnamed;

import java.util.Iterator;

public final class MappedIterator implements Iterator {
    public final MappedCollection source;
    public final Iterator iterator;

    public MappedIterator(MappedCollection source) {
        this.source = source;
        this.iterator = ((Sequence) source.source).iterator();
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final Object next() {
        return ((Function1) source.transform).invoke(iterator.next());
    }

    @Override
    public final void remove() {
        // Removal is refused, which keeps the mapped view read-only.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
