package unnamed;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;

/**
 * The one shared empty read-only set. Equal to every empty set.
 */
public final class EmptySet extends AbstractSet implements Serializable {
    public static final EmptySet INSTANCE = new EmptySet();

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final Iterator iterator() {
        // Borrows the empty list's iterator, which yields nothing. add throws
        // UnsupportedOperationException, as AbstractCollection does.
        return EmptyList.INSTANCE.iterator();
    }
}
