package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Background thread that keeps taking timed-out entries and notifies them until the queue hands
 * back the head marker.
 */
public final class QueueDrainer extends Thread {
    public QueueDrainer(String name) {
        super(name);
    }

    @Override
    public final void run() {
        for (;;) {
            try {
                // awaitTimeout is called under the shared lock, and the lock is released before
                // timedOut runs so callbacks cannot deadlock against it.
                ReentrantLock threadLock = WatchdogTimeout.lock;
                threadLock.lock();
                WatchdogTimeout watchdogTimeout;
                try {
                    watchdogTimeout = ChatLayouts.awaitTimeout();
                    // Getting the head back means nothing is left to watch; clearing head under
                    // the lock lets a later caller start a new drainer.
                    if (watchdogTimeout == WatchdogTimeout.head) {
                        WatchdogTimeout.head = null;
                        return;
                    }
                } finally {
                    threadLock.unlock();
                }
                if (watchdogTimeout != null) {
                    watchdogTimeout.timedOut();
                }
            } catch (InterruptedException interrupted) {
                // Interruption neither stops the thread nor skips the loop; it just waits again.
                continue;
            }
        }
    }
}
