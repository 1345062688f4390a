package unnamed;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A read-only Collection view of an array, used to copy an array's elements into a new list.
 * isVarargs says the array was made for the call, so toArray may hand it out unchanged.
 */
public final class ArrayCollection extends BaseCollection {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayCollection(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public final int getSize() {
        return values.length;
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
        // The class check matters. A String[] handed out as Object[] would throw
        // ArrayStoreException when a caller stores some other type into it.
        if (isVarargs && values.getClass() == Object[].class) {
            return values;
        }
        // The Object[].class argument makes the copy a true Object[] even when values is a
        // narrower array type.
        return Arrays.copyOf(values, values.length, Object[].class);
    }
}
