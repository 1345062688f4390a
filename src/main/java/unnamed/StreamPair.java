/*
 * Pairs a source and a sink from one Exchange; closing the pair calls finishExchange with true,
 * true and null rather than closing either stream.
 */
package unnamed;

import java.io.Closeable;

public final class StreamPair implements Closeable {
    public final BufferedSource source;
    public final ByteSink sink;
    public final Exchange exchange;

    public StreamPair(BufferedSource source, ByteSink sink, Exchange exchange) {
        this.exchange = exchange;
        // A null source or sink fails here, at construction.
        source.getClass();
        sink.getClass();
        this.source = source;
        this.sink = sink;
    }

    @Override
    public final void close() {
        this.exchange.finishExchange(true, true, null);
    }
}
