package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an ArrayMapTable by entry index. kind is the colGetEntry offset: 0 keys, 1 values,
 * 2 entries. remove() removes the entry last returned.
 */
public final class MapIterator implements Iterator {
    public final MapCollections map;
    public final int kind;
    public int index;
    public boolean canRemove;

    public MapIterator(MapCollections map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public final boolean hasNext() {
        // The size is read on every call, so entries removed through remove() are seen.
        return this.index < this.map.arrayMap.size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // One next allows one remove.
        this.canRemove = true;
        return this.map.colGetEntry(this.index++, this.kind);
    }

    @Override
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        // The entries after it move down, so the walk goes on from the same index.
        this.map.colRemoveAt(--this.index);
        // A second remove without a next in between throws IllegalStateException.
        this.canRemove = false;
    }
}
