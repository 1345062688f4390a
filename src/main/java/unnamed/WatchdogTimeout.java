package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Timeouts waiting to fire are kept in a static linked list behind a sentinel head, sorted by
 * remaining time, and guarded by lock.
 */
public class WatchdogTimeout extends Timeout {
    public static WatchdogTimeout head;
    public static final ReentrantLock lock;
    public static final Condition condition;
    public static final long TIMEOUT_MILLIS;
    public static final long TIMEOUT_NANOS;
    public boolean inQueue;
    public WatchdogTimeout next;
    public long timeoutAt;

    static {
        ReentrantLock reentrantLock = new ReentrantLock();
        lock = reentrantLock;
        condition = reentrantLock.newCondition();
        TIMEOUT_MILLIS = 60000L;
        TIMEOUT_NANOS = 60000000000L;
    }

    public final void enter() {
        long j = this.timeoutNanos;
        boolean z = this.hasDeadline;
        // With no timeout and no deadline there is nothing to watch, so the node is not queued.
        if (j == 0 && !z) {
            return;
        }
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            if (this.inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            this.inQueue = true;
            // The sentinel and the daemon drainer thread are created the first time something is
            // queued.
            if (head == null) {
                WatchdogTimeout watchdogTimeout = new WatchdogTimeout();
                head = watchdogTimeout;
                Thread thread = new QueueDrainer("Okio Watchdog");
                thread.setDaemon(true);
                thread.start();
            }
            long nanoTime = System.nanoTime();
            if (j != 0 && z) {
                // With both set, the earlier of the timeout and the deadline wins. For example, a
                // 5 s timeout and 2 s to the deadline give now + 2 s.
                this.timeoutAt = Math.min(j, deadlineNanoTime() - nanoTime) + nanoTime;
            } else if (j != 0) {
                this.timeoutAt = j + nanoTime;
            } else if (z) {
                this.timeoutAt = deadlineNanoTime();
            } else {
                throw new AssertionError();
            }
            long j2 = this.timeoutAt - nanoTime;
            // Insert into the queue, which is kept sorted by remaining time
            WatchdogTimeout watchdogTimeout2 = head;
            while (true) {
                WatchdogTimeout watchdogTimeout3 = watchdogTimeout2.next;
                // Remaining times are compared as differences from now, so the order holds even if
                // nanoTime wraps. Equal times go after existing ones.
                if (watchdogTimeout3 != null && j2 >= watchdogTimeout3.timeoutAt - nanoTime) {
                    watchdogTimeout2 = watchdogTimeout3;
                } else {
                    this.next = watchdogTimeout3;
                    watchdogTimeout2.next = this;
                    // The waiting drainer is woken only when the new node becomes the earliest
                    // entry.
                    if (watchdogTimeout2 == head) {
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
        if (exit()) {
            throw sneakyThrow(newTimeoutException(null));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns true only when the node was queued but is no longer in the list, meaning the drainer
     * already removed it to time it out.
     */
    public final boolean exit() {
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            if (!this.inQueue) {
                return false;
            }
            this.inQueue = false;
            WatchdogTimeout watchdogTimeout = head;
            while (watchdogTimeout != null) {
                WatchdogTimeout watchdogTimeout2 = watchdogTimeout.next;
                if (watchdogTimeout2 == this) {
                    watchdogTimeout.next = this.next;
                    this.next = null;
                    return false;
                }
                watchdogTimeout = watchdogTimeout2;
            }
            return true;
        } finally {
            reentrantLock.unlock();
        }
    }
}
