package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * The response body source of an exchange: counts what is read against the announced length
 * (-1 for unknown) and tells the exchange, once, when the body ends, fails or is closed.
 */
public final class CountingSource implements ReadableSource {
    public final Exchange exchange;
    public final ReadableSource delegate;
    public final long contentLength;
    public long bytesReceived;
    public boolean completed;
    public boolean closed;

    public CountingSource(Exchange exchange, ReadableSource delegate, long contentLength) {
        this.exchange = exchange;
        this.delegate = delegate;
        this.contentLength = contentLength;
        // Nothing to read: done at once.
        if (contentLength == 0L) {
            complete(null);
        }
    }

    @Override
    public final long read(long byteCount, Buffer sink) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        try {
            long read = this.delegate.read(byteCount, sink);
            if (read == -1L) {
                // End of stream completes the exchange with no error.
                complete(null);
                return -1L;
            }
            long newBytesReceived = this.bytesReceived + read;
            if (this.contentLength != -1L && newBytesReceived > this.contentLength) {
                // This ProtocolException is caught below, so the exchange hears of it too;
                // bytesReceived keeps the old count.
                throw new ProtocolException("expected " + this.contentLength + " bytes but received " + newBytesReceived);
            }
            this.bytesReceived = newBytesReceived;
            // Completes as soon as the last announced byte arrives, before any -1 read. With an
            // unknown length (-1) this never matches, since the count is never negative.
            if (newBytesReceived == this.contentLength) {
                complete(null);
            }
            return read;
        } catch (Throwable thrown) {
            if (thrown instanceof IOException) {
                throw sneakyThrow(complete((IOException) thrown));
            }
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        // Set first, so a second close does nothing even if this one threw.
        this.closed = true;
        try {
            this.delegate.close();
            // Runs only after delegate closed without error, and does nothing when the body
            // already ended.
            complete(null);
        } catch (Throwable thrown) {
            if (thrown instanceof IOException) {
                throw sneakyThrow(complete((IOException) thrown));
            }
            throw sneakyThrow(thrown);
        }
    }

    public final IOException complete(IOException e) {
        if (this.completed) {
            return e;
        }
        this.completed = true;
        return this.exchange.finishExchange(false, true, e);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
