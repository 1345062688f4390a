/*
 * Holds a size and head/tail links; obtain reuses a pooled instance when acquire returns one,
 * otherwise it allocates a new one.
 */
package unnamed;

public final class PooledEntry {
   public static final ObjectPoolBase pool = new ObjectPoolBase(20);
   public int size;
   public EntryLink head;
   public EntryLink tail;

   public static PooledEntry obtain() {
      PooledEntry entry = (PooledEntry)pool.acquire();
      return entry != null ? entry : new PooledEntry();
   }
}
