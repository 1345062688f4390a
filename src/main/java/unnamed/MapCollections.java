package unnamed;

import java.lang.reflect.Array;
import java.util.AbstractMap;

/**
 * The views of one ArrayMapTable, made on first use and kept: entries and keys (MapSetView) and
 * valuesView (ValuesCollection). They read and change the map by entry index.
 */
public final class MapCollections {
    public final ArrayMapTable arrayMap;
    public Object entries;
    public Object keys;
    public Object valuesView;

    public MapCollections(ArrayMapTable arrayMap) {
        this.arrayMap = arrayMap;
    }

    // offset 0 is the key of entry index, 1 its value, 2 both as a Map.Entry (a copy: setValue
    // is not supported on it).
    public final Object colGetEntry(int index, int offset) {
        Object[] keysAndValues = this.arrayMap.keysAndValues;
        switch (offset) {
            case 2:
                // Keys and values are interleaved: entry 2 has its key at slot 4 and its value at
                // slot 5.
                return new AbstractMap.SimpleImmutableEntry(keysAndValues[index << 1], keysAndValues[(index << 1) + 1]);
            default:
                return keysAndValues[(index << 1) + offset];
        }
    }

    public final void colRemoveAt(int index) {
        this.arrayMap.removeAt(index);
    }

    // Collection.toArray(array) for one offset: fills array when it is long enough (a null marks
    // the end when it is longer), else a new array of its type.
    public final Object[] toArrayHelper(Object[] array, int offset) {
        int size = this.arrayMap.size;
        if (array.length < size) {
            // The new array keeps the given component type, so a String[] stays a String[].
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; i++) {
            array[i] = colGetEntry(i, offset);
        }
        if (array.length > size) {
            // Only the slot just after the last element is set to null. Later slots keep their
            // contents.
            array[size] = null;
        }
        return array;
    }
}
