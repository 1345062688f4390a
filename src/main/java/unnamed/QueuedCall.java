package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An enqueued call as the dispatcher holds it: run() executes the call on a dispatcher thread and
 * reports to the callback. callsPerHost counts it against the dispatcher's per-host limit.
 */
public final class QueuedCall implements Runnable {
    public final HttpCall call;
    public final HttpCallback callback;
    public AtomicInteger callsPerHost;

    public QueuedCall(HttpCall call, HttpCallback callback) {
        this.call = call;
        this.callback = callback;
        // Non-final, so another counter can be assigned after construction.
        this.callsPerHost = new AtomicInteger(0);
    }

    /**
     * A rejected start (the executor is shut down) fails the call through the callback.
     */
    public final void executeOn(ExecutorService executorService) {
        boolean success = false;
        try {
            executorService.execute(this);
            success = true;
        } catch (RejectedExecutionException e) {
            InterruptedIOException ioException = new InterruptedIOException("executor rejected");
            ioException.initCause(e);
            this.call.noMoreExchanges(ioException);
            this.callback.onFailure(this.call, ioException);
        } finally {
            // Finishes here only when execute threw; otherwise run() finishes the call, so it is
            // never finished twice.
            if (!success) {
                this.call.client.dispatcher.finished(this);
            }
        }
    }

    /**
     * An exception thrown by the callback itself is logged, not reported back. Any other
     * throwable cancels the call, is reported as an IOException and is rethrown.
     */
    @Override
    public final void run() {
        Thread currentThread = Thread.currentThread();
        String oldName = currentThread.getName();
        // The thread shows the URL while the call runs and gets its old name back in finally.
        currentThread.setName("HttpClient " + this.call.request.url);
        boolean signalledCallback = false;
        // The call's timeout starts only once a dispatcher thread runs it.
        this.call.timeout.enter();
        try {
            Response response = this.call.getResponseWithInterceptorChain();
            // Set before onResponse, so an IOException thrown by the callback is logged, not
            // reported as a call failure.
            signalledCallback = true;
            this.callback.onResponse(this.call, response);
        } catch (Throwable thrown) {
            if (thrown instanceof IOException) {
                if (signalledCallback) {
                    // Level 4 logs as INFO in Platform.log.
                    Platform.log("Callback failure for " + this.call.request.url, 4, thrown);
                } else {
                    this.callback.onFailure(this.call, (IOException) thrown);
                }
            } else {
                // The call is canceled before the callback hears of the failure.
                this.call.cancel();
                if (!signalledCallback) {
                    IOException canceledException = new IOException("canceled due to " + thrown);
                    canceledException.addSuppressed(thrown);
                    this.callback.onFailure(this.call, canceledException);
                }
                throw sneakyThrow(thrown);
            }
        } finally {
            // Runs on every path, including the rethrow, so the dispatcher always hears the call
            // finished.
            this.call.client.dispatcher.finished(this);
            currentThread.setName(oldName);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
