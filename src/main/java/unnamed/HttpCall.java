package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One request and its response, run once: execute() on the caller's thread or a QueuedCall on the
 * dispatcher. The call holds its connection from the first exchange until the request and the
 * response body are both done and no more exchanges are expected; then the connection goes back
 * to the pool and the call timeout is left. State below connection is guarded by this object.
 */
public final class HttpCall {
    public final HttpClient client;
    public final Request request;
    public final boolean forWebSocket;
    public final AtomicBoolean executed;
    // The call timeout (CallTimeout), unless a platform timeout took its place before the call ran.
    public WatchdogTimeout timeout;
    public final CallEventListener eventListener;
    /**
     * Volatile because cancel() can run on another thread while the call runs.
     */
    public volatile boolean canceled;
    // Set once the connection was handed to a websocket; the call timeout no longer applies.
    public boolean upgraded;
    public HttpConnection connection;
    // A connection still being set up, closed by cancel().
    public volatile HttpConnection connectionToCancel;
    public volatile Exchange exchange;
    public boolean requestBodyOpen;
    public boolean responseBodyOpen;
    public boolean expectMoreExchanges;
    // Whether the current exchange runs on a connection taken from the pool.
    public boolean reusedConnection;

    public HttpCall(HttpClient client, Request request, boolean forWebSocket) {
        this.client = client;
        this.request = request;
        this.forWebSocket = forWebSocket;
        this.executed = new AtomicBoolean();
        this.eventListener = new CallEventListener();
        // Stays true until noMoreExchanges(); only after that can the call be done.
        this.expectMoreExchanges = true;
        this.timeout = new CallTimeout(this);
        // The timeout is only set here. It starts counting at enter() in execute().
        this.timeout.timeout(client.callTimeout, TimeUnit.MILLISECONDS);
    }

    public final Response execute() {
        // A call runs at most once. A second execute throws, even after the first one ended.
        if (!this.executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        this.timeout.enter();
        try {
            this.client.dispatcher.executed(this);
            return getResponseWithInterceptorChain();
        } finally {
            // The dispatcher hears of the end even when the chain throws.
            this.client.dispatcher.finished(this);
        }
    }

    /**
     * Closes the socket under the current exchange, or the one being connected, so blocked reads
     * and writes fail at once.
     */
    public final void cancel() {
        if (this.canceled) {
            return;
        }
        this.canceled = true;
        // Each field is read once into a local, since another thread may clear it in between.
        Exchange current = this.exchange;
        if (current != null) {
            current.codec.cancel();
        }
        HttpConnection connecting = this.connectionToCancel;
        if (connecting != null) {
            connecting.cancel();
        }
    }

    /**
     * Application interceptors, then retry, bridge and connect, then (unless this is a websocket
     * upgrade) network interceptors, and NetworkCallInterceptor last.
     */
    public final Response getResponseWithInterceptorChain() {
        List interceptors = new ArrayList(this.client.interceptors);
        interceptors.add(new CallInterceptor(0));
        interceptors.add(new CallInterceptor(1));
        interceptors.add(new CallInterceptor(2));
        // A websocket call skips the network interceptors.
        if (!this.forWebSocket) {
            interceptors.addAll(this.client.networkInterceptors);
        }
        interceptors.add(new NetworkCallInterceptor(this.forWebSocket));
        InterceptorChain chain = new InterceptorChain(this, interceptors, 0, null, this.request, this.client.connectTimeout, this.client.readTimeout, this.client.writeTimeout);
        boolean calledNoMoreExchanges = false;
        try {
            Response response = chain.proceed(this.request);
            // A cancel during the chain wins over a response that already arrived. That response
            // is closed before throwing.
            if (this.canceled) {
                closeQuietly(response);
                throw new IOException("Canceled");
            }
            return response;
        } catch (Throwable thrown) {
            if (thrown instanceof IOException) {
                // noMoreExchanges may replace the exception with a timeout, so its result is
                // thrown. The flag keeps the finally block from calling it a second time.
                calledNoMoreExchanges = true;
                throw sneakyThrow(noMoreExchanges((IOException) thrown));
            }
            throw sneakyThrow(thrown);
        } finally {
            if (!calledNoMoreExchanges) {
                // Runs after a success and after a non-IO failure.
                noMoreExchanges(null);
            }
        }
    }

    /**
     * Finds a connection for the request (pooled or new) and opens an exchange on it. Only one
     * exchange may be open at a time.
     */
    public final Exchange initExchange(InterceptorChain chain) {
        synchronized (this) {
            // Once noMoreExchanges has run, the call takes no new exchange.
            if (!this.expectMoreExchanges) {
                throw new IllegalStateException("released");
            }
            if (this.responseBodyOpen || this.requestBodyOpen) {
                throw new IllegalStateException("exchange already open");
            }
        }
        // Runs outside this object's lock, since DNS and connecting can block.
        HttpConnection connection = findConnection(chain);
        Http1ExchangeCodec codec = connection.newCodec(this.client, chain);
        Exchange result = new Exchange(this, this.eventListener, codec);
        synchronized (this) {
            this.exchange = result;
            // A new exchange opens both its request and its response side.
            this.requestBodyOpen = true;
            this.responseBodyOpen = true;
        }
        // The exchange is already recorded here, so a cancel after this check still reaches its
        // codec.
        if (this.canceled) {
            throw sneakyThrow(new IOException("Canceled"));
        }
        return result;
    }

    /**
     * A healthy pooled connection for the address, else a new one. A new connection tries the
     * host's addresses in turn, those that failed before last; when all fail, the first failure
     * is thrown with the others suppressed.
     */
    public final HttpConnection findConnection(InterceptorChain chain) {
        try {
            if (this.canceled) {
                throw new IOException("Canceled");
            }
            // A connection kept from an earlier exchange of this call is used while it takes more.
            HttpConnection held = this.connection;
            if (held != null) {
                synchronized (held) {
                    // noNewExchanges is read under the connection's lock.
                    if (!held.noNewExchanges) {
                        return held;
                    }
                }
                Socket toClose;
                synchronized (held) {
                    // The held connection is released under its lock. Any socket to close is
                    // closed outside the lock.
                    toClose = releaseConnectionNoEvents();
                }
                closeQuietly(toClose);
            }
            Address address = this.client.address(this.request.url);
            ConnectionPoolState pool = (ConnectionPoolState) this.client.connectionPool.data;
            HttpConnection pooled = pool.acquire(address, this);
            if (pooled != null) {
                this.reusedConnection = true;
                return pooled;
            }
            this.reusedConnection = false;
            List routes = new ArrayList();
            List failedRoutes = new ArrayList();
            // Routes that failed before are tried last. DNS order is kept within each group.
            for (InetAddress inetAddress : InetAddress.getAllByName(address.host)) {
                Route route = new Route(address, address.proxy, new InetSocketAddress(inetAddress, address.port));
                boolean failedBefore;
                synchronized (this.client.routeDatabase) {
                    failedBefore = ((Set) this.client.routeDatabase.data).contains(route);
                }
                if (failedBefore) {
                    failedRoutes.add(route);
                } else {
                    routes.add(route);
                }
            }
            routes.addAll(failedRoutes);
            IOException firstFailure = null;
            for (int i = 0; i < routes.size(); i++) {
                Route route = (Route) routes.get(i);
                HttpConnection connection = new HttpConnection(route);
                // Lets cancel() close this socket while it is still connecting.
                this.connectionToCancel = connection;
                try {
                    connection.connect(this.client, chain.connectTimeout, chain.readTimeout, chain.writeTimeout, this);
                } catch (IOException e) {
                    // A failed attempt closes its raw socket and marks its route as failed.
                    closeQuietly(connection.rawSocket);
                    HttpConnection.recordFailure(this.client, route, e);
                    if (firstFailure == null) {
                        firstFailure = e;
                    } else {
                        firstFailure.addSuppressed(e);
                    }
                    // After a cancel the remaining routes are not tried; the failures so far are
                    // thrown.
                    if (this.canceled) {
                        break;
                    }
                    continue;
                } finally {
                    // Cleared whether or not the connect succeeded.
                    this.connectionToCancel = null;
                }
                // A good connection clears its route's earlier failure.
                synchronized (this.client.routeDatabase) {
                    ((Set) this.client.routeDatabase.data).remove(route);
                }
                // Pooled and claimed under the connection's lock, which acquireConnectionNoEvents
                // requires.
                synchronized (connection) {
                    pool.put(connection);
                    acquireConnectionNoEvents(connection);
                }
                return connection;
            }
            if (firstFailure == null) {
                // Reached only when there was no route to try.
                firstFailure = new IOException("No route to " + address.host);
            }
            throw firstFailure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Caller holds the connection's monitor.
     */
    public final void acquireConnectionNoEvents(HttpConnection connection) {
        this.connection = connection;
        connection.calls.add(this);
    }

    /**
     * Caller holds the connection's monitor. Returns the socket to close when the connection has
     * no call left and the pool does not keep it.
     */
    public final Socket releaseConnectionNoEvents() {
        HttpConnection connection = this.connection;
        connection.calls.remove(this);
        this.connection = null;
        // When the last call leaves, the idle time is stamped. The pool then says whether to drop
        // the connection; if so, its socket is returned for the caller to close.
        if (connection.calls.isEmpty()) {
            connection.idleAtNanos = System.nanoTime();
            if (((ConnectionPoolState) this.client.connectionPool.data).connectionBecameIdle(connection)) {
                return connection.socket;
            }
        }
        return null;
    }

    /**
     * Marks the request and/or the response of exchange as done. When both are, the exchange
     * ends and the connection counts a success; when also no more exchanges are expected, the
     * call is done. Returns e, or the timeout exception that replaces it.
     */
    public final IOException finishExchange(Exchange exchange, boolean requestDone, boolean responseDone, IOException e) {
        // Reports from an exchange that is no longer current are ignored, and e passes through
        // unchanged.
        if (exchange != this.exchange) {
            return e;
        }
        boolean bothStreamsDone = false;
        boolean callDone = false;
        synchronized (this) {
            // Only a side that is still open changes state, so a repeated report of the same side
            // does nothing.
            if (requestDone && this.requestBodyOpen || responseDone && this.responseBodyOpen) {
                if (requestDone) {
                    this.requestBodyOpen = false;
                }
                if (responseDone) {
                    this.responseBodyOpen = false;
                }
                bothStreamsDone = !this.requestBodyOpen && !this.responseBodyOpen;
                callDone = bothStreamsDone && !this.expectMoreExchanges;
            }
        }
        if (bothStreamsDone) {
            this.exchange = null;
            HttpConnection connection = this.connection;
            if (connection != null) {
                synchronized (connection) {
                    // Counts one completed exchange on the connection, under the connection's
                    // lock.
                    connection.successCount++;
                }
            }
        }
        if (callDone) {
            return callDone(e);
        }
        return e;
    }

    /**
     * Ends an exchange the retry step gives up on: with closeExchange its socket is closed and
     * both streams count as done.
     */
    public final void exitExchange(boolean closeExchange) {
        Exchange current = this.exchange;
        // Without closeExchange the exchange is left as it is.
        if (closeExchange && current != null) {
            current.codec.cancel();
            finishExchange(current, true, true, null);
        }
    }

    /**
     * No exchange follows; the call is done once the open streams are.
     */
    public final IOException noMoreExchanges(IOException e) {
        boolean callDone = false;
        synchronized (this) {
            // Only the first call here changes the state; later calls return e unchanged.
            if (this.expectMoreExchanges) {
                this.expectMoreExchanges = false;
                // If a stream is still open, the finishExchange that closes it ends the call.
                callDone = !this.requestBodyOpen && !this.responseBodyOpen;
            }
        }
        if (callDone) {
            return callDone(e);
        }
        return e;
    }

    /**
     * Gives the connection back and leaves the call timeout. If the timeout had fired, the result
     * is an InterruptedIOException "timeout" with e as its cause.
     */
    public final IOException callDone(IOException e) {
        HttpConnection connection = this.connection;
        if (connection != null) {
            Socket toClose;
            synchronized (connection) {
                toClose = releaseConnectionNoEvents();
            }
            closeQuietly(toClose);
        }
        // exit() reports whether the timeout fired. An upgraded call ignores it.
        if (this.upgraded || !this.timeout.exit()) {
            return e;
        }
        InterruptedIOException timedOut = new InterruptedIOException("timeout");
        if (e != null) {
            timedOut.initCause(e);
        }
        return timedOut;
    }

    /**
     * Closes, ignoring null and any exception (a cancel may have closed it already).
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored without error.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
