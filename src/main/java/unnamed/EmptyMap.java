package unnamed;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Set;

/**
 * The one shared empty read-only map. Equal to every empty map.
 */
public final class EmptyMap extends AbstractMap implements Serializable {
    public static final EmptyMap INSTANCE = new EmptyMap();

    @Override
    public final Set entrySet() {
        // put throws UnsupportedOperationException, as AbstractMap does. The hash of this empty
        // set is 0.
        return EmptySet.INSTANCE;
    }
}
