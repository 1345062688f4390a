package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A buffered source over another source: reads pull from source into buffer 8192 bytes at a time
 * and are then served from buffer. Any read after close is an IllegalStateException.
 */
public final class RealBufferedSource implements BufferedSource {
    public final ReadableSource source;
    public final Buffer buffer;
    public boolean closed;

    public RealBufferedSource(ReadableSource source) {
        this.source = source;
        this.buffer = new Buffer();
    }

    private void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
    }

    /**
     * Reads one more chunk from the source into buffer; false at its end.
     */
    private boolean fill() {
        // Only -1 counts as the end; any other count, even 0, lets callers keep reading.
        return this.source.read(8192L, this.buffer) != -1L;
    }

    @Override
    public final long read(long byteCount, Buffer sink) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        checkOpen();
        // The source is read only when the buffer is empty, so one call reads at most one chunk.
        if (this.buffer.size == 0 && !fill()) {
            return -1L;
        }
        // At most what is buffered: e.g. byteCount 10000 with 8192 buffered moves 8192.
        return this.buffer.read(Math.min(byteCount, this.buffer.size), sink);
    }

    @Override
    public final Buffer getBuffer() {
        return this.buffer;
    }

    @Override
    public final boolean exhausted() {
        checkOpen();
        // May block on the source to answer; true only at the real end.
        return this.buffer.size == 0 && !fill();
    }

    /**
     * Reads from the source until byteCount bytes are buffered; false if it ends first.
     */
    public final boolean request(long byteCount) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        checkOpen();
        // Fills chunk by chunk; 20000 bytes need at least three fills of 8192.
        while (this.buffer.size < byteCount) {
            if (!fill()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void require(long byteCount) {
        if (!request(byteCount)) {
            // EOFException is checked, so it leaves undeclared.
            throw sneakyThrow(new EOFException());
        }
    }

    @Override
    public final byte readByte() {
        require(1L);
        return this.buffer.readByte();
    }

    @Override
    public final short readShort() {
        require(2L);
        return this.buffer.readShort();
    }

    @Override
    public final int readInt() {
        require(4L);
        return this.buffer.readInt();
    }

    @Override
    public final long readLong() {
        require(8L);
        return this.buffer.readLong();
    }

    /**
     * Buffers the leading '-' and digits first, so the whole number is parsed at once.
     */
    @Override
    public final long readDecimalLong() {
        require(1L);
        long pos = 0;
        // A false request ends the scan at the end of the source; the buffer then parses only what
        // came.
        while (request(pos + 1)) {
            byte b = this.buffer.getByte(pos);
            // '-' is allowed only at position 0; e.g. "-42x" stops the scan after 3 bytes.
            if ((b < '0' || b > '9') && (pos != 0 || b != '-')) {
                break;
            }
            pos++;
        }
        return this.buffer.readDecimalLong();
    }

    @Override
    public final long readHexadecimalUnsignedLong() {
        require(1L);
        long pos = 0;
        while (request(pos + 1)) {
            byte b = this.buffer.getByte(pos);
            // No sign or prefix is scanned; e.g. "1aF;" stops the scan after 3 digits.
            if ((b < '0' || b > '9') && (b < 'a' || b > 'f') && (b < 'A' || b > 'F')) {
                break;
            }
            pos++;
        }
        return this.buffer.readHexadecimalUnsignedLong();
    }

    @Override
    public final ByteString readByteString(long byteCount) {
        require(byteCount);
        return this.buffer.readByteString(byteCount);
    }

    @Override
    public final void readFully(byte[] sink) {
        // A short source throws from require before any byte is copied into sink.
        require(sink.length);
        this.buffer.readFully(sink);
    }

    @Override
    public final int read(ByteBuffer sink) {
        checkOpen();
        if (this.buffer.size == 0 && !fill()) {
            return -1;
        }
        return this.buffer.read(sink);
    }

    /**
     * Moves exactly byteCount bytes into sink; if the source ends first, what there was is moved
     * and EOFException is thrown.
     */
    @Override
    public final void copyTo(long byteCount, Buffer sink) {
        if (!request(byteCount)) {
            sink.writeFrame(this.buffer.size, this.buffer);
            throw sneakyThrow(new EOFException());
        }
        this.buffer.copyTo(byteCount, sink);
    }

    @Override
    public final String readUtf8(long byteCount) {
        require(byteCount);
        return this.buffer.readUtf8(byteCount);
    }

    @Override
    public final String readString(Charset charset) {
        // Reads the whole source into memory and returns only once it ends.
        this.buffer.writeAll(this.source);
        return this.buffer.readString(charset);
    }

    @Override
    public final String readUtf8Line() {
        // 10 is '\n'.
        long newline = indexOf((byte) 10);
        if (newline == -1) {
            // With no newline before the end, the rest is the last line; with nothing left, null.
            return this.buffer.size != 0 ? readUtf8(this.buffer.size) : null;
        }
        return BufferUtils.readUtf8Line(newline, this.buffer);
    }

    @Override
    public final String readUtf8LineStrict(long limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("limit < 0: " + limit);
        }
        // Scans one byte past limit so a newline right at limit still counts; e.g. limit 5 scans
        // indexes 0 to 5. MAX_VALUE is kept to avoid overflow.
        long scanLength = limit == Long.MAX_VALUE ? Long.MAX_VALUE : limit + 1;
        long newline = indexOf((byte) 10, 0, scanLength);
        if (newline != -1) {
            return BufferUtils.readUtf8Line(newline, this.buffer);
        }
        // A "\r\n" may straddle the limit.
        if (scanLength < Long.MAX_VALUE && request(scanLength) && this.buffer.getByte(scanLength - 1) == 13
                && request(scanLength + 1) && this.buffer.getByte(scanLength) == 10) {
            return BufferUtils.readUtf8Line(scanLength, this.buffer);
        }
        // Lets the buffer build the exception with what it holds.
        return this.buffer.readUtf8LineStrict(limit);
    }

    @Override
    public final long indexOf(byte b) {
        return indexOf(b, 0, Long.MAX_VALUE);
    }

    /**
     * Reads more from the source until b shows up in [fromIndex, toIndex) or the source ends.
     */
    @Override
    public final long indexOf(byte b, long fromIndex, long toIndex) {
        checkOpen();
        while (fromIndex < toIndex) {
            long result = this.buffer.indexOf(b, fromIndex, toIndex);
            if (result != -1L) {
                return result;
            }
            long lastBufferSize = this.buffer.size;
            // Reading stops once the buffer reaches toIndex or the source ends.
            if (lastBufferSize >= toIndex || !fill()) {
                return -1L;
            }
            // Bytes already searched are not scanned again; the next pass starts at the old end of
            // the buffer.
            fromIndex = Math.max(fromIndex, lastBufferSize);
        }
        return -1L;
    }

    /**
     * Reads more while the options could still match the longer bytes; at the end of the source
     * the longest option matched so far wins.
     */
    @Override
    public final int select(ByteStringOptions options) {
        checkOpen();
        while (true) {
            int index = BufferUtils.selectPrefix(this.buffer, options, true);
            // -2: a longer option could still match once more bytes arrive.
            if (index == -2) {
                if (fill()) {
                    continue;
                }
                // With the source ended, false makes selectPrefix settle on what is buffered.
                index = BufferUtils.selectPrefix(this.buffer, options, false);
            }
            if (index == -1) {
                return -1;
            }
            // Only the matched option's bytes are consumed.
            this.buffer.skip(options.segments[index].size());
            return index;
        }
    }

    @Override
    public final void skip(long byteCount) {
        checkOpen();
        while (byteCount > 0) {
            // Skipping past the end throws after the bytes there were have already been skipped.
            if (this.buffer.size == 0 && !fill()) {
                throw sneakyThrow(new EOFException());
            }
            long count = Math.min(byteCount, this.buffer.size);
            this.buffer.skip(count);
            byteCount -= count;
        }
    }

    @Override
    public final InputStream inputStream() {
        return new SourceInputStream(this, 1);
    }

    @Override
    public final Timeout timeout() {
        return this.source.timeout();
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final void close() {
        try {
            // A second close does nothing; closed is set before the source closes, and the buffer
            // is cleared only if that close does not throw.
            if (this.closed) {
                return;
            }
            this.closed = true;
            this.source.close();
            this.buffer.clear();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String toString() {
        return "buffer(" + this.source + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
