package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * Body source limited to bytesRemaining bytes; reading stops there rather than at the end of
 * the underlying stream.
 */
public final class FixedLengthSource extends ResponseBodySource {
    public final Http1ExchangeCodec exchange;
    public long bytesRemaining;
    
    public FixedLengthSource(Http1ExchangeCodec source, long length) {
        super(source);
        
        this.exchange = source;
        this.bytesRemaining = length;
        // A zero-length body is finished at once, so the connection is released without any read.
        if (this.bytesRemaining == 0L) {
            this.complete();
        }
    }

    @Override
    public final long read(long byteCount, Buffer sink) {
        if (!closed) {
            // After the end, each read returns -1 at once without touching the stream.
            if (bytesRemaining == 0L) {
                return -1L;
            }
            // Each read takes at most byteCount bytes and never more than what remains.
            long delta = super.read(Math.min(bytesRemaining, byteCount), sink);
            // Running out before the end is a protocol error; the connection is marked
            // unusable before throwing.
            if (delta == -1L) {
                exchange.connection.cancel();
                ProtocolException error = new ProtocolException("unexpected end of stream");
                // complete() runs before the throw, so the exchange is released even though this
                // read fails.
                this.complete();
                throw sneakyThrow(error);
            }

            // delta never exceeds bytesRemaining, since the read was capped by it, so the count
            // never goes below zero.
            bytesRemaining -= delta;
            if (bytesRemaining == 0L) {
                this.complete();
            }
            return delta;
        }
        KeyedTask.throwState("closed");

        return 0L;
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        // A body read to the end needs no draining. complete() already ran in read.
        if (bytesRemaining != 0L) {
            boolean done = false;
            try {
                // Leftover bytes are drained for up to 100 so the connection can be reused; if
                // that fails it is marked unusable instead.
                done = HttpUtils.discard(this, 100);
            } catch (Exception error) {
                // an I/O failure counts as not fully discarded
                if (!(error instanceof IOException)) {
                    // Only I/O failures are absorbed; anything else still propagates and closed stays
                    // false.
                    throw error;
                }
            }

            if (!done) {
                exchange.connection.cancel();
                this.complete();
            }
        }

        // Set even after a failed drain. A second close then does nothing.
        closed = true;
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
