package unnamed;

/**
 * A response body with neither a length nor chunks: it ends when the server closes the
 * connection.
 */
public final class UnknownLengthSource extends ResponseBodySource {
    public boolean inputExhausted;

    public UnknownLengthSource(Http1ExchangeCodec codec) {
        super(codec);
    }

    @Override
    public final long read(long byteCount, Buffer sink) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // After the end, no further read reaches the connection.
        if (this.inputExhausted) {
            return -1L;
        }
        long read = super.read(byteCount, sink);
        if (read == -1L) {
            this.inputExhausted = true;
            // complete runs once: here when the server closes, or in close if reading stopped
            // earlier.
            complete();
        }
        return read;
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        // Closing before the end still completes the exchange, but only if read has not done so
        // already.
        if (!this.inputExhausted) {
            complete();
        }
        this.closed = true;
    }
}
