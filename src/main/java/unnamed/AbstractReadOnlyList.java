/*
 * An abstract base for read-only lists: every mutating List method is final and throws
 * UnsupportedOperationException, and the read methods are built only on iterator(), size() and
 * listIterator(). equals and hashCode follow the java.util.List contract, so an instance compares
 * equal to any List holding equal elements in the same order. Iteration, list iteration and
 * sub-lists are handed to ReadOnlyIterator, ReadOnlyListIterator and SubList, each given this list
 * as its source.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class AbstractReadOnlyList extends BaseCollection implements List {
    @Override // java.util.List
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List, java.util.Collection
    public final boolean equals(Object other) {
        // Returns false for any non-List, even a Set with the same elements, and checks sizes
        // first so the loop below never advances otherIterator past its end.
        if (other == this) {
            return true;
        }
        if (!(other instanceof List)) {
            return false;
        }
        Collection otherCollection = (Collection) other;
        if (size() != otherCollection.size()) {
            return false;
        }
        Iterator otherIterator = otherCollection.iterator();
        Iterator it = iterator();
        // Walks both iterators in step; ChatUtilsKt.areEqual is the only comparison used, so its
        // handling of nulls decides whether null elements match.
        while (it.hasNext()) {
            Object element = it.next();
            Object otherElement = otherIterator.next();
            if (!ChatUtilsKt.areEqual(element, otherElement)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.List, java.util.Collection
    public final int hashCode() {
        // Uses the List hash formula, so equal lists hash alike; for elements 1 and 2 the result
        // is 31*(31*1+1)+2 = 994, and an empty list hashes to 1.
        int result = 1;
        Iterator it = iterator();
        while (it.hasNext()) {
            Object element = it.next();
            result = (31 * result) + (element != null ? element.hashCode() : 0);
        }
        return result;
    }

    @Override // java.util.List
    public int indexOf(Object element) {
        // Linear scan from the front; returns the first matching position or -1, and an empty list
        // gives -1 at once.
        Iterator it = iterator();
        int index = 0;
        while (it.hasNext()) {
            if (ChatUtilsKt.areEqual(it.next(), element)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override // java.lang.Iterable, java.util.List, java.util.Collection
    public Iterator iterator() {
        return new ReadOnlyIterator(this);
    }

    @Override // java.util.List
    public int lastIndexOf(Object element) {
        // Starts past the last element and walks backwards; after previous() returns the element
        // at position i, nextIndex() is i, so the match's own index is returned.
        ListIterator iterator = listIterator(size());
        while (iterator.hasPrevious()) {
            if (ChatUtilsKt.areEqual(iterator.previous(), element)) {
                return iterator.nextIndex();
            }
        }
        return -1;
    }

    @Override // java.util.List
    public ListIterator listIterator() {
        return new ReadOnlyListIterator(this, 0);
    }

    @Override // java.util.List
    public final Object remove(int i) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public List subList(int fromIndex, int toIndex) {
        // Bounds are passed to SubList unchecked here.
        return new SubList(this, fromIndex, toIndex);
    }

    @Override // java.util.List
    public ListIterator listIterator(int index) {
        return new ReadOnlyListIterator(this, index);
    }
}
