/*
 * Map over ArrayMapBase's parallel hash and key/value arrays, adding views and bulk insertion.
 * entrySet, keySet and values each create one shared MapCollections helper on first use and cache
 * their view in it, so repeated calls return the same view object. putAll grows the backing arrays
 * once to fit the combined size, copies the old entries across, hands the old arrays to
 * ArrayMapBase.release, and then inserts each incoming entry through put.
 */
package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;

public final class ArrayMapTable extends ArrayMapBase implements Map {
   public MapCollections collections;

   @Override
   public final Set entrySet() {
      if (this.collections == null) {
         this.collections = new MapCollections(this);
      }

      MapCollections collections = this.collections;
      if (collections.entries == null) {
         // Mode 0 makes this the entry view; keySet builds the key view over the same helper with
         // mode 1.
         collections.entries = new MapSetView(collections, 0);
      }

      return (MapSetView)collections.entries;
   }

   @Override
   public final Set keySet() {
      if (this.collections == null) {
         this.collections = new MapCollections(this);
      }

      MapCollections collections = this.collections;
      if (collections.keys == null) {
         collections.keys = new MapSetView(collections, 1);
      }

      return (MapSetView)collections.keys;
   }

   @Override
   public final void putAll(Map map) {
      int count = this.size;
      // Capacity for the case where no incoming key already exists. For example, 3 entries plus a
      // 5-entry map asks for 8 slots, and any duplicate keys just leave spare room.
      int required = map.size() + count;
      int oldCount = this.size;
      int[] oldHashes = this.hashes;
      if (oldHashes.length < required) {
         Object[] oldEntries = this.keysAndValues;
         this.allocate(required);
         if (this.size > 0) {
            System.arraycopy(oldHashes, 0, this.hashes, 0, oldCount);
            // keysAndValues holds two slots per entry, key then value, so twice the count is
            // copied.
            System.arraycopy(oldEntries, 0, this.keysAndValues, 0, oldCount << 1);
         }

         ArrayMapBase.release(oldHashes, oldEntries, oldCount);
      }

      // If size changed while the arrays were regrown, the bulk insert stops before any put is
      // made.
      if (this.size != oldCount) {
         throw new ConcurrentModificationException();
      }

      for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
         this.put(entry.getKey(), entry.getValue());
      }
   }

   @Override
   public final Collection values() {
      if (this.collections == null) {
         this.collections = new MapCollections(this);
      }

      MapCollections collections = this.collections;
      if (collections.valuesView == null) {
         collections.valuesView = new ValuesCollection(collections);
      }

      return (ValuesCollection)collections.valuesView;
   }
}
