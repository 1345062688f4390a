/*
 * Maps long keys to values in parallel keys and values arrays, of which the first size slots are
 * in use. Deleted entries hold the DELETED marker, and gc tells that compact must run before
 * entries are read by index.
 */
package unnamed;

public final class SparseObjectArray implements Cloneable {
    public static final Object DELETED = new Object();
    public boolean gc;
    public long[] keys;
    public Object[] values;
    public int size;

    /**
     * Slides every live entry down over DELETED slots, keeping order and nulling vacated value
     * slots; values [a, DELETED, b] with size 3 become [a, b] with size 2.
     */
    public final void compact() {
        int i = this.size;
        long[] jArr = this.keys;
        Object[] objArr = this.values;
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            Object obj = objArr[i3];
            if (obj != DELETED) {
                if (i3 != i2) {
                    jArr[i2] = jArr[i3];
                    objArr[i2] = obj;
                    objArr[i3] = null;
                }
                i2++;
            }
        }
        this.gc = false;
        this.size = i2;
    }

    @Override
    public final Object clone() {
        try {
            SparseObjectArray longSparseArray = (SparseObjectArray) super.clone();
            // Both arrays are cloned so the copy can change on its own, but the value objects
            // themselves are shared.
            longSparseArray.keys = (long[]) this.keys.clone();
            longSparseArray.values = (Object[]) this.values.clone();
            return longSparseArray;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final String toString() {
        if (this.gc) {
            compact();
        }
        if (this.size <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            if (this.gc) {
                compact();
            }
            sb.append(this.keys[i]);
            sb.append('=');
            if (this.gc) {
                compact();
            }
            Object obj = this.values[i];
            // A value that is the array itself prints as "(this Map)" instead of recursing into
            // toString.
            if (obj != this) {
                sb.append(obj);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
