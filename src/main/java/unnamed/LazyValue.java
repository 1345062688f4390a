/*
 * Computes a value at most once, on the first getValue call, and caches it. A volatile field
 * paired with a lock makes concurrent callers see a single result.
 */
package unnamed;

import java.io.Serializable;

public final class LazyValue implements Serializable {
   public Task initializer;

   /**
    * A sentinel is used instead of null, so a computed null still counts as initialized.
    */
   public volatile Object value = UninitializedValue.INSTANCE;
   public final Object lock;

   public LazyValue(Task initializer) {
      this.initializer = initializer;
      this.lock = this;
   }

   public final Object getValue() {
      // Fast path: one volatile read, with no locking once the value is set.
      Object current = this.value;
      if (current != UninitializedValue.INSTANCE) {
         return current;
      } else {
         synchronized (this.lock) {
            // Re-read under the lock, since another thread may have stored the value while this
            // one waited.
            current = this.value;
            if (current == UninitializedValue.INSTANCE) {
               Task task = this.initializer;
               // Fails with a NullPointerException if no initializer is present.
               task.getClass();
               current = task.invoke();
               this.value = current;
               // The initializer is no longer needed once the value is stored
               this.initializer = null;
            }

            return current;
         }
      }
   }

   @Override public final String toString() {
      // Reports the value only if it already exists, so printing never triggers computation.
      return this.value != UninitializedValue.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
   }
}
