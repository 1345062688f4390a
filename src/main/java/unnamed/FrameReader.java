/*
 * Reads a header block that HTTP/2 splits across CONTINUATION frames, presenting their payloads as
 * one continuous stream. Each read serves bytes from the current frame until its remaining count
 * reaches zero. At that point it skips the padding, returns -1 if the END_HEADERS flag was set, or
 * else parses the next frame header from the shared RealBufferedSource. The fields hold the
 * current frame's state between calls. close does nothing, so the underlying source stays open.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FrameReader implements ReadableSource {
    public final RealBufferedSource source;
    public int inputLength;
    public int flags;
    public int lastStreamId;
    public int remaining;
    public int padding;

    @Override // unnamed.ReadableSource
    public final long read(long byteCount, Buffer buffer) {
        int previousStreamId;
        // Fails fast with a NullPointerException when buffer is null.
        buffer.getClass();
        do {
            int i = this.remaining;
            if (i == 0) {
                // Discards the finished frame's padding, then zeroes it so it is not skipped a
                // second time.
                this.source.skip(this.padding);
                this.padding = 0;
                // Once the previous frame carried END_HEADERS (flag 0x4), the header block is
                // complete and the reader reports end of stream.
                if ((this.flags & 4) != 0) {
                    return -1L;
                }
                // Remembered so the loop condition can detect a stream change after the new header
                // is parsed.
                previousStreamId = this.lastStreamId;
                // Both fields take the new payload length: inputLength keeps it for logging, while
                // remaining counts down as bytes are served.
                this.inputLength = this.remaining = IoUtils.readMedium(this.source);
                int type = this.source.readByte() & 255;
                this.flags = this.source.readByte() & 255;
                if (ReaderLogging.LOGGER.isLoggable(Level.FINE)) {
                    Logger logger = ReaderLogging.LOGGER;
                    logger.fine(FrameFormatter.formatFrame(true, this.lastStreamId, this.inputLength, type, this.flags));
                }
                // The mask clears the reserved top bit of the 32-bit stream identifier.
                this.lastStreamId = this.source.readInt() & 2147483647;
                // Any frame type other than 9 (CONTINUATION) breaks the header block, so it is
                // thrown as an IOException without being declared.
                if (type != 9) {
                    throw rethrowUnchecked(new IOException(type + " != TYPE_CONTINUATION"));
                }
            } else {
                // Reads at most byteCount bytes and never past the current frame's remaining payload.
                long read = this.source.read(Math.min(byteCount, i), buffer);
                if (read == -1) {
                    return -1L;
                }
                // The value fits in an int because the read was capped at remaining. For example,
                // remaining 100 and byteCount 8192 read at most 100, leaving 0, so the next call
                // parses a header.
                this.remaining -= (int) read;
                return read;
            }
        } while (previousStreamId == this.lastStreamId);
        Failures.raise("TYPE_CONTINUATION streamId changed");
        return 0L;
    }

    @Override // unnamed.ReadableSource
    public final Timeout timeout() {
        // Delegates so that the underlying source's deadline governs these reads.
        return this.source.timeout();
    }

    public FrameReader(RealBufferedSource bufferedSource) {
        this.source = bufferedSource;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
