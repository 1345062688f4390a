package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A live set view of an ArrayMapTable: kind 0 its entries, kind 1 its keys. Adding is
 * unsupported; removing or clearing changes the map.
 */
public final class MapSetView implements Set {
    public final MapCollections map;
    public final int kind;

    public MapSetView(MapCollections map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    // The colGetEntry offset of this view's elements: 2 entries, 0 keys.
    public final int offset() {
        // Kind 0 reads whole entries. Any other kind reads keys.
        return this.kind == 0 ? 2 : 0;
    }

    // The entry index of element, or -1.
    public final int indexOf(Object element) {
        ArrayMapTable arrayMap = this.map.arrayMap;
        switch (this.kind) {
            case 0: {
                // An entry is in the set when its key is, with an equal value.
                if (!(element instanceof Map.Entry)) {
                    return -1;
                }
                Map.Entry entry = (Map.Entry) element;
                // The key is looked up first. The value then has to match too, compared with
                // Objects.equals so that null matches null.
                int index = arrayMap.indexOfKey(entry.getKey());
                return index >= 0 && Objects.equals(entry.getValue(), arrayMap.keysAndValues[(index << 1) + 1]) ? index : -1;
            }
            default: {
                int index = arrayMap.indexOfKey(element);
                // Any negative result of indexOfKey becomes -1.
                return index >= 0 ? index : -1;
            }
        }
    }

    @Override
    public final int size() {
        return this.map.arrayMap.size;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.arrayMap.size == 0;
    }

    @Override
    public final boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        // An empty collection gives true.
        for (Object element : collection) {
            if (indexOf(element) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Iterator iterator() {
        return new MapIterator(this.map, offset());
    }

    @Override
    public final Object[] toArray() {
        // The array has exactly the map's size, so no null end marker is written.
        return this.map.toArrayHelper(new Object[this.map.arrayMap.size], offset());
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return this.map.toArrayHelper(array, offset());
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object element) {
        int index = indexOf(element);
        if (index >= 0) {
            this.map.colRemoveAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        boolean modified = false;
        Iterator it = iterator();
        while (it.hasNext()) {
            // Removing through the iterator keeps the walk by index in step with the shrinking
            // map. Entries are copies, so contains compares them by key and value.
            if (collection.contains(it.next())) {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean modified = false;
        Iterator it = iterator();
        while (it.hasNext()) {
            // An empty collection removes every entry.
            if (!collection.contains(it.next())) {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public final void clear() {
        // Clears the whole map, keys and values, from either view.
        this.map.arrayMap.clear();
    }
}
