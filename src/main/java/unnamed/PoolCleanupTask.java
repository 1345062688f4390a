package unnamed;

/**
 * The connection pool's cleanup, run on the TaskRunner; it comes back after the delay cleanup
 * returns.
 */
public final class PoolCleanupTask extends ScheduledTask {
    public final ConnectionPoolState pool;

    public PoolCleanupTask(ConnectionPoolState pool) {
        super("HttpClient ConnectionPool", true);
        this.pool = pool;
    }

    @Override
    public final long runOnce() {
        // cleanup is given System.nanoTime, so it measures against that clock, not wall time.
        return this.pool.cleanup(System.nanoTime());
    }
}
