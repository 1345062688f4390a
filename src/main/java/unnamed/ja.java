package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * Body source limited to d remaining bytes; reading stops at that count rather than at the end of
 * the underlying stream.
 */
public final class ja extends ga {
    public final la e;
    public long d;
    
    public ja(la source, long length) {
        super(source);
        
        this.e = source;
        this.d = length;
        // A zero-length body is finished at once, so the connection is released without any read.
        if (this.d == 0L) {
            this.t();
        }
    }

    @Override
    public final long c(long byteCount, q3 sink) {
        if (!b) {
            if (d == 0L) {
                return -1L;
            }
            // Each read takes at most 8192 bytes and never more than what remains.
            long delta = super.c(Math.min(d, 8192L), sink);
            // Running out before d bytes arrive is a protocol error; the connection is marked
            // unusable before throwing.
            if (delta == -1L) {
                e.b.k();
                ProtocolException error = new ProtocolException("unexpected end of stream");
                this.t();
                throw sneakyThrow(error);
            }

            d -= delta;
            if (d == 0L) {
                this.t();
            }
            return delta;
        }
        KeyedTask.throwState("closed");

        return 0L;
    }

    @Override
    public final void close() {
        if (b) {
            return;
        }
        if (d != 0L) {
            // reading the field forces class initialization
            byte[] ignored = HttpUtil.EMPTY_BYTES;
            boolean done = false;
            try {
                // Leftover bytes are drained for up to 100 so the connection can be reused; if
                // that fails it is marked unusable instead.
                done = HttpUtil.skipAll(this, 100);
            } catch (Exception error) {
                // an I/O failure counts as not fully discarded
                if (!(error instanceof IOException)) {
                    // Only I/O failures are absorbed; anything else still propagates and b stays
                    // false.
                    throw error;
                }
            }

            if (!done) {
                e.b.k();
                this.t();
            }
        }

        b = true;
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
