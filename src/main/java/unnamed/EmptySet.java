package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * The one shared empty read-only set. Equal to every empty set.
 */
public final class EmptySet implements Set, Serializable {
    public static final EmptySet INSTANCE = new EmptySet();

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final boolean contains(Object element) {
        return false;
    }

    @Override
    public final boolean containsAll(Collection elements) {
        return elements.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return EmptyList.EmptyIterator.INSTANCE;
    }

    @Override
    public final Object[] toArray() {
        return new Object[0];
    }

    @Override
    public final Object[] toArray(Object[] array) {
        if (array.length > 0) {
            array[0] = null;
        }
        return array;
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Set && ((Set) other).isEmpty();
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "[]";
    }
}
