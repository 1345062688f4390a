package unnamed;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the read-only collections: everything is built on getSize and iterator, and every
 * mutating method throws.
 */
public abstract class BaseCollection implements Collection {
    /**
     * Subclasses supply the count here, because size() is final and always calls this.
     */
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object element) {
        // A linear scan, so contains costs time in proportion to the size.
        Iterator it = iterator();
        while (it.hasNext()) {
            if (ChatUtilsKt.areEqual(it.next(), element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection elements) {
        // An empty argument returns true without iterating this collection.
        for (Object element : elements) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object[] toArray() {
        return ChatUtilsKt.toObjectArray(this);
    }

    @Override
    public Object[] toArray(Object[] array) {
        return ChatUtilsKt.toTypedArray(this, array);
    }

    @Override
    public final boolean add(Object element) {
        // All mutators are final, so no subclass can make the collection writable.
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

    /**
     * The elements in brackets; an element that is this collection prints as a placeholder.
     */
    @Override
    public String toString() {
        // The Callback gets this collection so it can tell when an element is the collection
        // itself.
        return "[" + ListUtils.joinToString(this, ", ", new Callback(0, this), 0) + "]";
    }
}
