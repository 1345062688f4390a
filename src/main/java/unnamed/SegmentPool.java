/*
 * Lock-free cache of BufferSegments split into buckets chosen from the thread id; each bucket
 * holds a linked stack whose head's limit records how many bytes the stack holds. Swapping EMPTY
 * into a bucket marks it busy, and while it is busy recycle drops its segment and take allocates a
 * fresh one instead of waiting.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SegmentPool {
    public static final BufferSegment EMPTY;
    public static final int POOL_SIZE;
    public static final AtomicReference[] pools;

    static {
        EMPTY = new BufferSegment(new byte[0], 0, 0, false, false);
        int processors = Runtime.getRuntime().availableProcessors();
        // A power of two, so masking the thread id picks a bucket: 4 processors give
        // highestOneBit(7) = 4 buckets.
        int size = Integer.highestOneBit(processors * 2 - 1);
        POOL_SIZE = size;

        AtomicReference[] poolArray = new AtomicReference[size];
        for (int i = 0; i < size; i++) {
            poolArray[i] = new AtomicReference();
        }
        pools = poolArray;
    }

    public static final void recycle(BufferSegment segment) {
        segment.getClass();

        if (segment.next != null || segment.prev != null) {
            KeyedTask.throwArgumentMessage("Failed requirement.");
            return;
        }
        if (segment.shared) {
            return;
        }

        int idx = (int) (Thread.currentThread().getId() & (POOL_SIZE - 1L));
        AtomicReference pool = pools[idx];
        BufferSegment oldHead = (BufferSegment) pool.getAndSet(EMPTY);
        if (oldHead == EMPTY) {
            return;
        }

        int oldSize = oldHead != null ? oldHead.limit : 0;
        // A bucket stops growing at 65536 bytes, eight segments of 8192; the new segment is then
        // dropped and the old head put back.
        if (oldSize >= 65536) {
            pool.set(oldHead);
            return;
        }

        segment.next = oldHead;
        segment.pos = 0;
        segment.limit = oldSize + 8192;
        pool.set(segment);
    }

    public static final BufferSegment take() {
        int idx = (int) (Thread.currentThread().getId() & (POOL_SIZE - 1L));
        AtomicReference pool = pools[idx];
        BufferSegment take = (BufferSegment) pool.getAndSet(EMPTY);
        if (take == EMPTY) {
            return new BufferSegment();
        }
        if (take == null) {
            pool.set(null);
            return new BufferSegment();
        }
        pool.set(take.next);
        take.next = null;
        take.limit = 0;
        return take;
    }
}
