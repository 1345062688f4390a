/*
 * Maps int keys to CacheEntry objects that are created lazily and held in a SparseArray.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Set;

public final class SparseObjectCache {
    public int count;
    public Set keys;
    public SparseArray entries;

    /**
     * Creates and stores an entry on the first lookup of a key, so repeated calls with the same
     * key return the same instance.
     */
    public final CacheEntry getOrCreate(int i) {
        SparseArray sparseArray = this.entries;
        CacheEntry entry = (CacheEntry) sparseArray.get(i);
        if (entry == null) {
            entry = new CacheEntry();
            sparseArray.put(i, entry);
        }
        return entry;
    }
}
