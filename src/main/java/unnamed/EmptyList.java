package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The one shared empty read-only list. Equal to every empty list.
 */
public final class EmptyList extends AbstractList implements RandomAccess, Serializable {
    /**
     * Equality and hashing come from AbstractList, so it equals any empty list and its hash is 1.
     */
    public static final EmptyList INSTANCE = new EmptyList();

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final Object get(int index) {
        // Every index throws, negative ones included.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + '.');
    }
}
