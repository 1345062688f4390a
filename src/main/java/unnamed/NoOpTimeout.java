/*
 * A timeout that never expires: setting a deadline or a duration returns the same object
 * unchanged.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class NoOpTimeout extends Timeout {
    @Override
    public final Timeout deadlineNanoTime(long deadlineNanoTime) {
        return this;
    }

    @Override
    public final void throwIfReached() {
    }

    @Override
    public final Timeout timeout(long duration, TimeUnit unit) {
        // Throws NullPointerException when unit is null.
        unit.getClass();
        return this;
    }
}
