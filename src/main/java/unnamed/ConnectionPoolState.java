package unnamed;

import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The connection pool: keeps up to 5 idle connections for 5 minutes each. A cleanup task on the
 * TaskRunner closes the ones past those limits, and reschedules itself while any connection is
 * left.
 */
public final class ConnectionPoolState {
    public final int maxIdleConnections;
    public final long keepAliveDurationNs;
    public final TaskRunner taskRunner;
    public final TaskQueue cleanupQueue;
    public final PoolCleanupTask cleanupTask;
    public final ConcurrentLinkedQueue connections;

    public ConnectionPoolState(TaskRunner taskRunner) {
        this.maxIdleConnections = 5;
        // 300,000,000,000 ns is 300 seconds, the five-minute keep-alive.
        this.keepAliveDurationNs = 300000000000L;
        this.taskRunner = taskRunner;
        this.cleanupQueue = taskRunner.newQueue();
        this.cleanupTask = new PoolCleanupTask(this);
        this.connections = new ConcurrentLinkedQueue();
    }

    /**
     * Gives call a free healthy connection for address, or null. An unhealthy idle connection
     * met on the way is dropped and closed.
     */
    public final HttpConnection acquire(Address address, HttpCall call) {
        Iterator iterator = this.connections.iterator();
        while (iterator.hasNext()) {
            HttpConnection connection = (HttpConnection) iterator.next();
            synchronized (connection) {
                if (!connection.isEligible(address)) {
                    continue;
                }
            }
            // Health is checked without holding the connection's monitor. An unhealthy connection
            // is closed only if no call holds it and this thread removed it from the pool, so its
            // socket is closed once, after the monitor is released.
            if (!connection.isHealthy(true)) {
                Socket toClose = null;
                synchronized (connection) {
                    connection.noNewExchanges = true;
                    if (connection.calls.isEmpty() && this.connections.remove(connection)) {
                        toClose = connection.socket;
                    }
                }
                HttpCall.closeQuietly(toClose);
                continue;
            }
            synchronized (connection) {
                // Another call may have taken it between the checks.
                if (!connection.isEligible(address)) {
                    continue;
                }
                call.acquireConnectionNoEvents(connection);
            }
            return connection;
        }
        return null;
    }

    public final void put(HttpConnection connection) {
        this.connections.add(connection);
        // Each new connection asks for a cleanup run now, which works out when the next idle
        // connection expires.
        this.cleanupQueue.schedule(this.cleanupTask, 0L);
    }

    /**
     * Caller holds the connection's monitor. Returns true when the connection leaves the pool and
     * its socket must be closed by the caller.
     */
    public final boolean connectionBecameIdle(HttpConnection connection) {
        // A connection that takes no new exchanges, or a pool that keeps none idle, leaves the
        // pool now instead of waiting idle.
        if (connection.noNewExchanges || this.maxIdleConnections == 0) {
            connection.noNewExchanges = true;
            this.connections.remove(connection);
            if (this.connections.isEmpty()) {
                synchronized (this.taskRunner) {
                    // An emptied queue must be rescheduled, or it stays among the ready ones.
                    if (this.cleanupQueue.cancelAll()) {
                        this.taskRunner.scheduleQueue(this.cleanupQueue);
                    }
                }
            }
            return true;
        }
        // Kept idle: cleanup runs to weigh it against the idle limit and the keep-alive.
        this.cleanupQueue.schedule(this.cleanupTask, 0L);
        return false;
    }

    /**
     * Closes the connection idle longest if it is past the keep-alive time or over the idle
     * count, and returns 0 to run again at once. Otherwise returns the nanoseconds until the next
     * one could expire, or -1 when the pool is empty.
     */
    public final long cleanup(long now) {
        int inUseCount = 0;
        int idleCount = 0;
        HttpConnection longestIdle = null;
        // MIN_VALUE makes the first idle connection always become longestIdle.
        long longestIdleDurationNs = Long.MIN_VALUE;
        for (Object element : this.connections) {
            HttpConnection connection = (HttpConnection) element;
            synchronized (connection) {
                if (!connection.calls.isEmpty()) {
                    inUseCount++;
                } else {
                    idleCount++;
                    long idleDurationNs = now - connection.idleAtNanos;
                    if (idleDurationNs > longestIdleDurationNs) {
                        longestIdleDurationNs = idleDurationNs;
                        longestIdle = connection;
                    }
                }
            }
        }
        // Example: six idle connections against a limit of five evict the longest idle one even if
        // it is younger than five minutes.
        if (longestIdle != null && (longestIdleDurationNs >= this.keepAliveDurationNs || idleCount > this.maxIdleConnections)) {
            synchronized (longestIdle) {
                // Taken or touched since the scan: look again.
                if (!longestIdle.calls.isEmpty() || longestIdle.idleAtNanos + longestIdleDurationNs != now) {
                    return 0L;
                }
                longestIdle.noNewExchanges = true;
                this.connections.remove(longestIdle);
            }
            // The socket is closed after the connection's monitor is released.
            HttpCall.closeQuietly(longestIdle.socket);
            if (this.connections.isEmpty()) {
                synchronized (this.taskRunner) {
                    // An emptied queue must be rescheduled, or it stays among the ready ones.
                    if (this.cleanupQueue.cancelAll()) {
                        this.taskRunner.scheduleQueue(this.cleanupQueue);
                    }
                }
            }
            return 0L;
        }
        if (idleCount > 0) {
            // Example: longest idle for 60 s gives 240 s, when it would reach the keep-alive.
            return this.keepAliveDurationNs - longestIdleDurationNs;
        }
        if (inUseCount > 0) {
            // All in use: look again after one full keep-alive time.
            return this.keepAliveDurationNs;
        }
        return -1L;
    }
}
