package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only Collection view of an array, used to copy an array's elements into a new list.
 * isVarargs says the array was made for the call, so toArray may hand it out unchanged.
 */
public final class ArrayCollection implements Collection {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayCollection(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public final int size() {
        return values.length;
    }

    @Override
    public final boolean isEmpty() {
        return values.length == 0;
    }

    @Override
    public final boolean contains(Object element) {
        for (Object value : values) {
            if (java.util.Objects.equals(value, element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean containsAll(Collection elements) {
        for (Object element : elements) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Iterator iterator() {
        return new ReadOnlyIterator(values);
    }

    /**
     * An Object[] of the elements: the array itself when it was made for the call and already is
     * an Object[], else a copy.
     */
    @Override
    public final Object[] toArray() {
        if (isVarargs && values.getClass() == Object[].class) {
            return values;
        }
        return Arrays.copyOf(values, values.length, Object[].class);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return Arrays.asList(values).toArray(array);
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
}
