package unnamed;

/**
 * Keeps up to maxSize released objects for reuse, last released first.
 */
public final class ObjectPoolBase {
    public final Object[] pool;
    public int size;

    public ObjectPoolBase(int maxSize) {
        // maxSize fixes the capacity for good; a negative value throws NegativeArraySizeException.
        this.pool = new Object[maxSize];
    }

    /**
     * Returns a released object, or null when none is left.
     */
    public final Object acquire() {
        if (this.size <= 0) {
            return null;
        }
        int last = --this.size;
        Object instance = this.pool[last];
        // Clearing the slot stops the pool from holding an object it has handed out.
        this.pool[last] = null;
        return instance;
    }

    /**
     * Returns false, keeping nothing, when the pool is full.
     */
    public final boolean release(Object instance) {
        if (this.size >= this.pool.length) {
            return false;
        }
        this.pool[this.size++] = instance;
        return true;
    }
}
