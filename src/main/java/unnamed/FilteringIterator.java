/*
 * Lazy iterator over a MappedCollection that yields only the elements for which the source's
 * filter returns false. hasNext and next share a one-element lookahead held in nextItem, and the
 * state field records whether that slot has been computed.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator implements Iterator {
    public final MappedCollection source;
    public int state;
    public Object nextItem;
    public final Iterator collection;

    public FilteringIterator(MappedCollection mappedCollection) {
        this.source = mappedCollection;
        // The source's inner collection is cast to MappedCollection and walked through a
        // MappedIterator.
        this.collection = new MappedIterator((MappedCollection) mappedCollection.collection);
        // -1 means nothing has been looked up yet, so the first hasNext or next searches.
        this.state = -1;
    }

    // Advances to the next element the filter rejects; state 1 = found, 0 = done.
    public final void computeNext() {
        while (this.collection.hasNext()) {
            Object next = this.collection.next();
            // The filter must return a Boolean; a null result throws while unboxing.
            if (!((Boolean) ((Function1) this.source.filter).invoke(next)).booleanValue()) {
                this.nextItem = next;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        if (this.state == -1) {
            computeNext();
        }
        // Repeated hasNext calls do not advance, because the lookahead is kept until next consumes
        // it.
        return this.state == 1;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.state == -1) {
            computeNext();
        }
        if (this.state == 0) {
            throw new NoSuchElementException();
        }
        Object result = this.nextItem;
        // Clearing the slot drops the reference, and -1 makes the following call search again.
        this.nextItem = null;
        this.state = -1;
        return result;
    }

    @Override // java.util.Iterator
    public final void remove() {
        // Removal is refused because the iterator is a read-only view.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
