package unnamed;

import java.io.Closeable;

/**
 * The two directions of a connection handed over to a websocket after its upgrade. Closing them
 * ends the exchange, so the call releases the connection and its socket is closed.
 */
public final class UpgradeStreams implements Closeable {
    public final BufferedSource source;
    public final BufferedSink sink;
    public final Exchange exchange;

    public UpgradeStreams(BufferedSource source, BufferedSink sink, Exchange exchange) {
        this.source = source;
        this.sink = sink;
        this.exchange = exchange;
    }

    public final void cancel() {
        this.exchange.exchangeFinder.cancel();
    }

    @Override
    public final void close() {
        this.exchange.finishExchange(true, true, null);
    }
}
