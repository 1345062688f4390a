package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * The sink a request body is written to: it passes bytes on to delegate, holds the body to its
 * declared length (-1 when unknown), and reports the end of the request, or its failure, to the
 * exchange exactly once.
 */
public final class CountingSink implements ByteSinkBase {
    public final Exchange exchange;
    public final ByteSinkBase delegate;
    public final long contentLength;
    public long bytesReceived;
    public boolean completed;
    public boolean closed;

    public CountingSink(Exchange exchange, ByteSinkBase delegate, long contentLength) {
        this.exchange = exchange;
        this.delegate = delegate;
        this.contentLength = contentLength;
    }

    @Override
    public final void writeFrame(long byteCount, Buffer source) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // A body longer than it said is refused before any of the extra bytes go out.
        if (this.contentLength != -1L && this.bytesReceived + byteCount > this.contentLength) {
            // Example: declared 10, 8 already written, a write of 3 fails with "expected 10 bytes
            // but received 11".
            throw sneakyThrow(new ProtocolException("expected " + this.contentLength + " bytes but received " + (this.bytesReceived + byteCount)));
        }
        try {
            this.delegate.writeFrame(byteCount, source);
            // Counted only after delegate accepted the bytes, so a failed write is not counted.
            this.bytesReceived += byteCount;
        } catch (Throwable e) {
            // An IOException is reported to the exchange first, and what finishExchange returns is
            // thrown in its place.
            throw sneakyThrow(e instanceof IOException ? complete((IOException) e) : e);
        }
    }

    @Override
    public final void flush() {
        try {
            this.delegate.flush();
        } catch (Throwable e) {
            throw sneakyThrow(e instanceof IOException ? complete((IOException) e) : e);
        }
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        // Set before the length check, so a close that throws is not retried by a second close.
        this.closed = true;
        // A body shorter than it said fails the request.
        if (this.contentLength != -1L && this.bytesReceived != this.contentLength) {
            throw sneakyThrow(new ProtocolException("unexpected end of stream"));
        }
        try {
            this.delegate.close();
        } catch (Throwable e) {
            throw sneakyThrow(e instanceof IOException ? complete((IOException) e) : e);
        }
        // Reached only with the full body written and delegate closed without error.
        complete(null);
    }

    /**
     * Tells the exchange once that the request is done (e null) or failed; returns the exception
     * to throw.
     */
    private IOException complete(IOException e) {
        // Failures after the first report are thrown as they are, without telling the exchange
        // again.
        if (this.completed) {
            return e;
        }
        this.completed = true;
        return this.exchange.finishExchange(true, false, e);
    }

    /**
     * The timeout, under the name ByteSinkBase gives it.
     */
    @Override
    public final Timeout buffer() {
        return this.delegate.buffer();
    }

    @Override
    public final String toString() {
        return "RetryingSink(" + this.delegate + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
