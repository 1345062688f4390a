/*
 * Wraps another Timeout and forwards every query and setter to it, so any timeout or deadline set
 * through this object is stored in the delegate rather than in the wrapper.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public final class ForwardingTimeout extends Timeout {
    /**
     * The field is public and not final, so the target can be swapped, and later calls then act on
     * the new delegate.
     */
    public Timeout delegate;

    public ForwardingTimeout(Timeout timeout) {
        // The null check fails at construction instead of at the first forwarded call.
        timeout.getClass();
        delegate = timeout;
    }

    /**
     * Setters return whatever the delegate returns, so chained calls continue on the delegate, not
     * on this wrapper.
     */
    @Override
    public final Timeout clearTimeout() {
        return delegate.clearTimeout();
    }

    @Override
    public final Timeout clearDeadline() {
        return delegate.clearDeadline();
    }

    @Override
    public final long timeoutNanos() {
        return delegate.timeoutNanos();
    }

    @Override
    public final Timeout setDeadlineNanos(long nanos) {
        return delegate.setDeadlineNanos(nanos);
    }

    @Override
    public final boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override
    public final void throwIfReached() throws InterruptedIOException {
        delegate.throwIfReached();
    }

    @Override
    public final Timeout setTimeout(long duration, TimeUnit timeUnit) {
        // A null TimeUnit fails here before reaching the delegate.
        timeUnit.getClass();
        return delegate.setTimeout(duration, timeUnit);
    }

    @Override
    public final long deadlineNanos() {
        return delegate.deadlineNanos();
    }

    @Override
    public final Timeout timeout(long duration, TimeUnit timeUnit) {
        return delegate.timeout(duration, timeUnit);
    }

    @Override
    public final long deadlineNanoTime() {
        return delegate.deadlineNanoTime();
    }

    @Override
    public final Timeout deadlineNanoTime(long nanos) {
        return delegate.deadlineNanoTime(nanos);
    }
}
