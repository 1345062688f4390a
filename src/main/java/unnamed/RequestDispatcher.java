package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/**
 * Runs queued calls on its executor: at most maxRequests at once, each while its callsPerHost
 * count is under maxRequestsPerHost. Synchronous calls are only tracked. The three deques are
 * guarded by this object.
 */
public final class RequestDispatcher {
    public int maxRequests;
    public int maxRequestsPerHost;
    public ExecutorService executorService;
    public final ArrayDeque readyAsyncCalls;
    public final ArrayDeque runningAsyncCalls;
    public final ArrayDeque runningSyncCalls;

    public RequestDispatcher() {
        // The defaults are 64 calls in total and 5 per host.
        this.maxRequests = 64;
        this.maxRequestsPerHost = 5;
        this.readyAsyncCalls = new ArrayDeque();
        this.runningAsyncCalls = new ArrayDeque();
        this.runningSyncCalls = new ArrayDeque();
    }

    /**
     * The cached thread pool of TypedContainer kind 9, made on first use.
     */
    public final synchronized ExecutorService executorService() {
        if (this.executorService == null) {
            // The pool is created under this object's lock, so concurrent callers only ever see a
            // single pool.
            this.executorService = (ExecutorService) new TypedContainer(new NamedThreadFactory("HttpClient Dispatcher", false)).data;
        }
        return this.executorService;
    }

    /**
     * Moves the ready calls that fit under the limits to running and starts them outside the lock.
     * Returns true when any call is running.
     */
    public final boolean promoteCalls() {
        ArrayList executableCalls = new ArrayList();
        boolean isRunning;
        synchronized (this) {
            Iterator iterator = this.readyAsyncCalls.iterator();
            while (iterator.hasNext()) {
                QueuedCall call = (QueuedCall) iterator.next();
                // Once the total limit is reached, no later call could start either, so the scan
                // stops.
                if (this.runningAsyncCalls.size() >= this.maxRequests) {
                    break;
                }
                // This call's host is full, but later calls for other hosts may still fit, so the
                // scan goes on.
                if (call.callsPerHost.get() >= this.maxRequestsPerHost) {
                    continue;
                }
                iterator.remove();
                // The host count is raised inside the lock, so later calls for the same host in
                // this pass see it.
                call.callsPerHost.incrementAndGet();
                executableCalls.add(call);
                this.runningAsyncCalls.add(call);
            }
            // The running state is read while still holding the lock, so it matches the deques at
            // that moment.
            isRunning = this.runningAsyncCalls.size() + this.runningSyncCalls.size() > 0;
        }
        // Calls are handed to the executor outside the lock, so starting them never holds up other
        // dispatcher methods.
        for (int i = 0; i < executableCalls.size(); i++) {
            ((QueuedCall) executableCalls.get(i)).executeOn(executorService());
        }
        return isRunning;
    }

    public final synchronized void executed(HttpCall call) {
        this.runningSyncCalls.add(call);
    }

    public final void finished(QueuedCall call) {
        // The host count drops before promotion runs, so a waiting call for the same host can take
        // the slot.
        call.callsPerHost.decrementAndGet();
        finished(this.runningAsyncCalls, call);
    }

    public final void finished(HttpCall call) {
        finished(this.runningSyncCalls, call);
    }

    /**
     * A finished call frees its slot, so waiting calls may start.
     */
    public final void finished(ArrayDeque calls, Object call) {
        synchronized (this) {
            if (!calls.remove(call)) {
                // This fires when a call is finished twice or was never registered.
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        // Promotion runs after the lock is released, as promoteCalls takes the lock itself.
        promoteCalls();
    }
}
