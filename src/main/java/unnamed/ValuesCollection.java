package unnamed;

import java.util.Collection;
import java.util.Iterator;

/**
 * A live view of the map's values. Adding is unsupported, and removing or clearing changes the
 * backing map.
 */
public final class ValuesCollection implements Collection {
    public final MapCollections map;

    public ValuesCollection(MapCollections mapCollections) {
        this.map = mapCollections;
    }

    @Override
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        ((ArrayMapTable) this.map.arrayMap).clear();
    }

    @Override
    public final boolean contains(Object obj) {
        // A value counts as present if any entry holds it.
        return ((ArrayMapTable) this.map.arrayMap).indexOfValue(obj) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        // An empty argument returns true.
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        if (((ArrayMapTable) this.map.arrayMap).size == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        return new MapIterator(this.map, 1);
    }

    @Override
    public final boolean remove(Object obj) {
        MapCollections mapCollections = this.map;
        // Removes only the first entry holding the value.
        int index = ((ArrayMapTable) mapCollections.arrayMap).indexOfValue(obj);
        if (index >= 0) {
            mapCollections.colRemoveAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        MapCollections mapCollections = this.map;
        int i = ((ArrayMapTable) mapCollections.arrayMap).size;
        boolean modified = false;
        int i2 = 0;
        while (i2 < i) {
            // Offset 1 selects the value of the entry.
            if (collection.contains(mapCollections.colGetEntry(i2, 1))) {
                mapCollections.colRemoveAt(i2);
                i2--;
                i--;
                modified = true;
            }
            i2++;
        }
        return modified;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        MapCollections mapCollections = this.map;
        int i = ((ArrayMapTable) mapCollections.arrayMap).size;
        boolean modified = false;
        int i2 = 0;
        while (i2 < i) {
            if (!collection.contains(mapCollections.colGetEntry(i2, 1))) {
                mapCollections.colRemoveAt(i2);
                i2--;
                i--;
                modified = true;
            }
            i2++;
        }
        return modified;
    }

    @Override
    public final int size() {
        return ((ArrayMapTable) this.map.arrayMap).size;
    }

    @Override
    public final Object[] toArray() {
        MapCollections mapCollections = this.map;
        int i = ((ArrayMapTable) mapCollections.arrayMap).size;
        Object[] objArr = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = mapCollections.colGetEntry(i2, 1);
        }
        return objArr;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        return this.map.toArrayHelper(objArr, 1);
    }
}
