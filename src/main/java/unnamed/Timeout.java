package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * How long an I/O operation may take: a per-operation timeout and an absolute deadline, both on
 * the System.nanoTime clock. Zero timeoutNanos means no timeout.
 */
public class Timeout {
    public static final Timeout NONE = new NoOpTimeout();

    public boolean hasDeadline;
    public long deadlineNanoTime;
    public long timeoutNanos;

    public Timeout timeout(long duration, TimeUnit unit) {
        // Zero is accepted and means no timeout. Only negative values are rejected.
        if (duration < 0) {
            throw new IllegalArgumentException("timeout < 0: " + duration);
        }
        // toNanos saturates at Long.MAX_VALUE instead of overflowing for very long durations.
        this.timeoutNanos = unit.toNanos(duration);
        return this;
    }

    public Timeout setTimeout(long duration, TimeUnit unit) {
        return timeout(duration, unit);
    }

    public long timeoutNanos() {
        return this.timeoutNanos;
    }

    public boolean hasDeadline() {
        return this.hasDeadline;
    }

    public long deadlineNanoTime() {
        // Callers check hasDeadline first, because reading a missing deadline throws.
        if (!this.hasDeadline) {
            throw new IllegalStateException("No deadline");
        }
        return this.deadlineNanoTime;
    }

    public long deadlineNanos() {
        return deadlineNanoTime();
    }

    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        // This is an absolute value on the nanoTime clock, for example System.nanoTime() plus the
        // allowed time, not a duration.
        this.hasDeadline = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    public Timeout setDeadlineNanos(long deadlineNanoTime) {
        return deadlineNanoTime(deadlineNanoTime);
    }

    public Timeout clearTimeout() {
        this.timeoutNanos = 0;
        return this;
    }

    public Timeout clearDeadline() {
        // The old deadlineNanoTime stays stored, but deadlineNanoTime() throws until a new
        // deadline is set.
        this.hasDeadline = false;
        return this;
    }

    /**
     * Throws when the thread was interrupted (clearing the flag) or the deadline has passed. The
     * timeout alone is enforced by the watchdog, not here.
     */
    public void throwIfReached() throws InterruptedIOException {
        if (Thread.interrupted()) {
            // This sets the flag again, so the interrupt stays visible to the caller after the
            // exception.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
        // The difference form holds across nanoTime wrap. A deadline equal to now already counts
        // as reached.
        if (this.hasDeadline && this.deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
