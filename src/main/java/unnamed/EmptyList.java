package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * The one shared empty read-only list. Equal to every empty list.
 */
public final class EmptyList implements List, RandomAccess, Serializable {
    public static final EmptyList INSTANCE = new EmptyList();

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
    public final Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + '.');
    }

    @Override
    public final int indexOf(Object element) {
        return -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public final ListIterator listIterator() {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public final ListIterator listIterator(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
        return EmptyIterator.INSTANCE;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        if (fromIndex == 0 && toIndex == 0) {
            return this;
        }
        throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex);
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
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(int index, Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object remove(int index) {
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
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof List && ((List) other).isEmpty();
    }

    @Override
    public final int hashCode() {
        return 1;
    }

    @Override
    public final String toString() {
        return "[]";
    }

    /**
     * The iterator of every empty collection: nothing to return in either direction.
     */
    static final class EmptyIterator implements ListIterator {
        static final EmptyIterator INSTANCE = new EmptyIterator();

        @Override
        public final boolean hasNext() {
            return false;
        }

        @Override
        public final boolean hasPrevious() {
            return false;
        }

        @Override
        public final int nextIndex() {
            return 0;
        }

        @Override
        public final int previousIndex() {
            return -1;
        }

        @Override
        public final Object next() {
            throw new NoSuchElementException();
        }

        @Override
        public final Object previous() {
            throw new NoSuchElementException();
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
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
}
