package unnamed;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Iterates a list from its last element to its first.
 */
public final class ReverseIterator implements Iterator {
    public final ListIterator listIterator;

    /**
     * For every element to be visited, the list iterator must start at the end, for example
     * list.listIterator(list.size()).
     */
    public ReverseIterator(ListIterator listIterator) {
        this.listIterator = listIterator;
    }

    @Override
    public final boolean hasNext() {
        return listIterator.hasPrevious();
    }

    @Override
    public final Object next() {
        return listIterator.previous();
    }

    @Override
    public final void remove() {
        // This removes the element that next() returned last.
        listIterator.remove();
    }
}
