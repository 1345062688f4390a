package unnamed;

import java.util.Arrays;
import java.util.Objects;

/**
 * An array map: hashes holds the key hashes in ascending order and keysAndValues the entries side
 * by side (key of entry i at 2i, its value at 2i + 1). size is the number of entries; the arrays
 * may be longer. Lookups binary search the hashes, so they cost log n plus the keys that share a
 * hash.
 */
public class ArrayMapBase {
    public int[] hashes = new int[0];
    public Object[] keysAndValues = new Object[0];
    public int size;

    // Replaces the arrays with empty ones of the given capacity; size and the old contents are
    // left to the caller.
    public final void allocate(int capacity) {
        this.hashes = new int[capacity];
        // Each entry takes two slots, so a capacity of 4 entries gives 8 slots.
        this.keysAndValues = new Object[capacity << 1];
    }

    // Arrays given up after a grow. Nothing is pooled: they are left to the collector.
    public static void release(int[] hashes, Object[] keysAndValues, int size) {
    }

    // The index of key, or the bitwise complement of the index it would be inserted at.
    public final int indexOfKey(Object key) {
        // A null key hashes to 0. It sits among keys whose hash is 0, and equals decides between
        // them.
        int hash = key == null ? 0 : key.hashCode();
        // Only the first size hashes are searched. A miss returns -(insertion point) - 1, which
        // equals ~insertion point, so it passes straight through.
        int index = Arrays.binarySearch(this.hashes, 0, this.size, hash);
        if (index < 0) {
            return index;
        }
        // Keys with the same hash sit next to each other: back up to the first of them, then
        // look at each one.
        while (index > 0 && this.hashes[index - 1] == hash) {
            index--;
        }
        while (index < this.size && this.hashes[index] == hash) {
            if (Objects.equals(key, this.keysAndValues[index << 1])) {
                return index;
            }
            index++;
        }
        // index now points past every key sharing the hash. A new key goes after them, which keeps
        // the hashes in ascending order.
        return ~index;
    }

    // The index of the first entry holding value, or -1.
    public final int indexOfValue(Object value) {
        // A linear scan, so this costs n, unlike key lookups.
        for (int i = 0; i < this.size; i++) {
            if (Objects.equals(value, this.keysAndValues[(i << 1) + 1])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * index must be an existing entry, below size.
     */
    public final Object setValueAt(int index, Object value) {
        Object old = this.keysAndValues[(index << 1) + 1];
        this.keysAndValues[(index << 1) + 1] = value;
        return old;
    }

    // Removes entry index and returns its value; the later entries move down one place.
    public final Object removeAt(int index) {
        Object old = this.keysAndValues[(index << 1) + 1];
        int after = this.size - index - 1;
        System.arraycopy(this.hashes, index + 1, this.hashes, index, after);
        System.arraycopy(this.keysAndValues, (index + 1) << 1, this.keysAndValues, index << 1, after << 1);
        this.size--;
        // Clears the freed last pair so the map keeps no reference to an entry that moved down.
        this.keysAndValues[this.size << 1] = null;
        this.keysAndValues[(this.size << 1) + 1] = null;
        return old;
    }

    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public final boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public final Object get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? this.keysAndValues[(index << 1) + 1] : null;
    }

    public final Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        index = ~index;
        int[] oldHashes = this.hashes;
        Object[] oldEntries = this.keysAndValues;
        if (this.size == oldHashes.length) {
            // Full: grows by half, to at least 4 entries, then copies the entries over.
            allocate(this.size < 4 ? 4 : this.size + (this.size >> 1));
            System.arraycopy(oldHashes, 0, this.hashes, 0, this.size);
            System.arraycopy(oldEntries, 0, this.keysAndValues, 0, this.size << 1);
            release(oldHashes, oldEntries, this.size);
        }
        // Opens a place at index for the new entry.
        System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
        System.arraycopy(this.keysAndValues, index << 1, this.keysAndValues, (index + 1) << 1, (this.size - index) << 1);
        // Uses the same hash rule as indexOfKey, so that lookups find the entry.
        this.hashes[index] = key == null ? 0 : key.hashCode();
        this.keysAndValues[index << 1] = key;
        this.keysAndValues[(index << 1) + 1] = value;
        this.size++;
        return null;
    }

    public final Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public final void clear() {
        // Hashes are left in place. Only entries below size are ever read, so they need no
        // clearing.
        Arrays.fill(this.keysAndValues, 0, this.size << 1, null);
        this.size = 0;
    }
}
