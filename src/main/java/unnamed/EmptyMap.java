package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The one shared empty read-only map. Equal to every empty map.
 */
public final class EmptyMap implements Map, Serializable {
    public static final EmptyMap INSTANCE = new EmptyMap();

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final boolean containsKey(Object key) {
        return false;
    }

    @Override
    public final boolean containsValue(Object value) {
        return false;
    }

    @Override
    public final Object get(Object key) {
        return null;
    }

    @Override
    public final Set keySet() {
        return EmptySet.INSTANCE;
    }

    @Override
    public final Collection values() {
        return EmptyList.INSTANCE;
    }

    @Override
    public final Set entrySet() {
        return EmptySet.INSTANCE;
    }

    @Override
    public final Object put(Object key, Object value) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void putAll(Map map) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object remove(Object key) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Map && ((Map) other).isEmpty();
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "{}";
    }
}
