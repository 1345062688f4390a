package unnamed;

import java.io.IOException;

/**
 * Base of the HTTP/1.1 response body sources. Reads come from the connection's source under a
 * timeout of their own; a failed read ends the connection's reuse. complete() marks the body done
 * so the codec is closed.
 */
public abstract class ResponseBodySource implements ReadableSource {
    public final Http1ExchangeCodec codec;
    public final ForwardingTimeout timeout;
    public boolean closed;

    public ResponseBodySource(Http1ExchangeCodec codec) {
        this.codec = codec;
        // This timeout forwards to the connection source's own timeout, and complete() detaches
        // it.
        this.timeout = new ForwardingTimeout(codec.source.timeout());
    }

    @Override
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override
    public long read(long byteCount, Buffer sink) {
        try {
            return this.codec.source.read(byteCount, sink);
        } catch (Throwable thrown) {
            if (thrown instanceof IOException) {
                // After an I/O failure the stream position is unknown. The connection is therefore
                // kept out of new exchanges, and the body is completed.
                this.codec.connection.noNewExchanges();
                complete();
            }
            // Throwables other than IOException pass through without completing the body.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Done once: a second call does nothing.
     */
    public final void complete() {
        Http1ExchangeCodec codec = this.codec;
        // State 6 is the state this method sets, so a repeat call returns here.
        if (codec.state == 6) {
            return;
        }
        // From any state other than 5, completing fails.
        if (codec.state != 5) {
            throw new IllegalStateException("state: " + codec.state);
        }
        // The timeout is detached before the state changes.
        codec.detachTimeout(this.timeout);
        codec.state = 6;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
