/*
 * Tracks I/O timeouts for a daemon watchdog thread. enter adds this timeout to a static linked
 * queue ordered by time left, and exit takes it out. All queue changes hold the static lock, and
 * condition is signalled when a new earliest entry arrives. Calls must pair enter then exit, and a
 * second enter without exit throws. exit returns true when the entry had already left the queue,
 * which callers treat as a timeout.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class WatchdogTimeout extends Timeout {
    /**
     * Sentinel node of the queue, created by the first enter that queues anything, together with
     * the QueueDrainer thread. Real entries start at head.next.
     */
    public static WatchdogTimeout head;
    public static final ReentrantLock lock;
    public static final Condition condition;
    /**
     * Sixty seconds, stored in milliseconds and in nanoseconds.
     */
    public static final long IDLE_TIMEOUT_MILLIS;
    public static final long IDLE_TIMEOUT_NANOS;
    public boolean inQueue;
    public WatchdogTimeout next;
    public long timeoutAt;

    static {
        ReentrantLock reentrantLock = new ReentrantLock();
        lock = reentrantLock;
        condition = reentrantLock.newCondition();
        IDLE_TIMEOUT_MILLIS = 60000L;
        IDLE_TIMEOUT_NANOS = 60000000000L;
    }

    public final void enter() {
        long timeoutNanos = this.timeoutNanos;
        boolean hasDeadline = this.hasDeadline;
        // With neither a timeout nor a deadline, nothing is queued. The matching exit then sees
        // inQueue false and returns false.
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            if (this.inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            this.inQueue = true;
            if (head == null) {
                head = new WatchdogTimeout();
                Thread thread = new QueueDrainer("Okio Watchdog");
                thread.setDaemon(true);
                thread.start();
            }
            long nanoTime = System.nanoTime();
            if (timeoutNanos != 0 && hasDeadline) {
                // With both set, the earlier one wins. A 5 s timeout and a deadline 3 s away give
                // timeoutAt = now + 3 s.
                this.timeoutAt = Math.min(timeoutNanos, deadlineNanoTime() - nanoTime) + nanoTime;
            } else if (timeoutNanos != 0) {
                this.timeoutAt = timeoutNanos + nanoTime;
            } else if (hasDeadline) {
                this.timeoutAt = deadlineNanoTime();
            } else {
                throw new AssertionError();
            }
            // Entries are compared by time left relative to one nanoTime reading, so ordering uses
            // differences rather than raw nanoTime values.
            long remainingNanos = this.timeoutAt - nanoTime;
            // Insert into the queue, which is kept sorted by remaining time
            WatchdogTimeout prev = head;
            while (true) {
                WatchdogTimeout successor = prev.next;
                // Equal remaining times go after existing entries, so ties keep their arrival
                // order.
                if (successor != null && remainingNanos >= successor.timeoutAt - nanoTime) {
                    prev = successor;
                } else {
                    this.next = successor;
                    prev.next = this;
                    // condition is signalled only when this becomes the first entry. Entries
                    // inserted further back leave the waiting thread alone.
                    if (prev == head) {
                        condition.signal();
                    }
                    break;
                }
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    public void timedOut() {
    }

    /**
     * The exception a timed-out call throws, with cause (which may be null) attached.
     */
    public IOException newTimeoutException(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    public final IOException timeoutException(IOException cause) {
        return newTimeoutException(cause);
    }

    /**
     * Exits, and throws the timeout exception when the watchdog fired meanwhile.
     */
    public final void exitAndThrowIfTimedOut() {
        // A true result means the entry had left the queue before exit ran, so a timeout exception
        // with no cause is thrown.
        if (exit()) {
            throw sneakyThrow(newTimeoutException(null));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final boolean exit() {
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            // Not queued: either enter returned early for lack of a timeout, or exit already ran.
            if (!this.inQueue) {
                return false;
            }
            this.inQueue = false;
            WatchdogTimeout node = head;
            while (node != null) {
                WatchdogTimeout successor = node.next;
                if (successor == this) {
                    // Found and unlinked here, so the timeout did not fire.
                    node.next = this.next;
                    this.next = null;
                    return false;
                }
                node = successor;
            }
            // inQueue was set but the node is no longer linked, so something else removed it from
            // the queue. This is reported as a timeout.
            return true;
        } finally {
            reentrantLock.unlock();
        }
    }
}
