/*
 * Runs one request-response exchange of an HttpCall through an Http1ExchangeCodec and reports I/O
 * failures against the codec's connection. readResponseHeaders and finishExchange pass errors to
 * trackFailure, which decides under the connection's lock whether the connection may take new
 * exchanges. finishExchange then hands the outcome to the call. newWebSocketStreams instead
 * detaches the connection's socket and streams for an upgrade.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public final class Exchange {
    public final HttpCall call;
    public final CallEventListener eventListener;
    public final Http1ExchangeCodec codec;
    public final HttpConnection connection;
    public boolean failed;

    public Exchange(HttpCall call, CallEventListener eventListener, Http1ExchangeCodec codec) {
        eventListener.getClass();
        this.call = call;
        this.eventListener = eventListener;
        this.codec = codec;
        this.connection = codec.connection();
    }

    public final void trackFailure(IOException e) {
        this.failed = true;
        this.eventListener.requestFailed(e);
        HttpConnection conn = this.codec.connection();
        HttpCall call = this.call;
        synchronized (conn) {
            if (e instanceof StreamErrorException) {
                // Code 8 is tolerated once. The first one raises refusedCount to 1 and keeps the
                // connection; the second reaches 2, which is above 1, and stops new exchanges.
                if (((StreamErrorException) e).errorCode == 8) {
                    conn.refusedCount++;
                    if (conn.refusedCount > 1) {
                        conn.noNewExchanges = true;
                        conn.failureCount++;
                    }
                } else if (((StreamErrorException) e).errorCode != 9 || !call.canceled) {
                    conn.noNewExchanges = true;
                    conn.failureCount++;
                }
            } else if (conn.http2 == null || (e instanceof ShutdownException)) {
                conn.noNewExchanges = true;
                // The route failure is recorded only while successCount is still 0.
                if (conn.successCount == 0) {
                    HttpConnection.recordFailure(call.client, conn.route, e);
                    conn.failureCount++;
                }
            }
        }
    }
    /**
     * Any error is tracked first, and then the call's finishExchange result is returned unchanged.
     */
    public final IOException finishExchange(boolean requestDone, boolean responseDone, IOException e) {
        if (e != null) {
            trackFailure(e);
        }
        HttpCall call = this.call;
        return call.finishExchange(this, requestDone, responseDone, e);
    }

    /**
     * Allowed once per call. The first call sets upgraded and returns the streams; a later call
     * reaches KeyedTask.throwState with "Check failed.".
     */
    public final StreamPair newWebSocketStreams() throws SocketException {
        if (!this.call.upgraded) {
            this.call.upgraded = true;
            this.call.timeout.exit();
            HttpConnection conn = this.codec.connection();
            conn.getClass();
            Socket socket = conn.socket;
            socket.getClass();
            BufferedSource source = conn.source;
            source.getClass();
            BufferedSink sink = conn.sink;
            sink.getClass();
            // 0 removes the read timeout, so reads on the upgraded socket can block indefinitely.
            socket.setSoTimeout(0);
            conn.detachForUpgrade();
            return new StreamPair(source, sink, this);
        }
        KeyedTask.throwState("Check failed.");
        return null;
    }

    public final ResponseBuilder readResponseHeaders(boolean expectContinue) {
        try {
            try {
                // Lets the compiler accept the IOException catch below.
                if (false) {
                    throw (IOException) null;
                }
                ResponseBuilder builder = this.codec.readResponseHeaders(expectContinue);
                // A null builder from the codec is returned as is; a non-null one is bound to this
                // exchange.
                if (builder != null) {
                    builder.exchange = this;
                }
                return builder;
            } catch (IOException e) {
                trackFailure(e);
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
