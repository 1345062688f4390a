package unnamed;

import java.nio.ByteBuffer;

/**
 * A buffered sink over another sink: writes land in buffer and each full segment is passed on to
 * sink at once; the partly filled tail goes on emit, flush or close. Any write after close is an
 * IllegalStateException.
 */
public final class BufferedSink implements ByteSink {
    /**
     * Receives only whole segments from writes; the partly filled tail reaches it on emit, flush
     * or close.
     */
    public final ByteSinkBase sink;
    public final Buffer buffer;
    public boolean closed;

    public BufferedSink(ByteSinkBase sink) {
        this.sink = sink;
        this.buffer = new Buffer();
    }

    private void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
    }

    @Override
    public final void writeFrame(long byteCount, Buffer source) {
        checkOpen();
        this.buffer.writeFrame(byteCount, source);
        // Runs after every write, so at most one partly filled segment stays here between calls.
        emitCompleteSegments();
    }

    @Override
    public final BufferedSink write(byte[] source) {
        checkOpen();
        this.buffer.write(source);
        emitCompleteSegments();
        return this;
    }

    public final BufferedSink write(byte[] source, int offset, int byteCount) {
        checkOpen();
        this.buffer.write(source, offset, byteCount);
        emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeRange(byte[] source, int byteCount) {
        // Always writes from offset 0.
        return write(source, 0, byteCount);
    }

    @Override
    public final int write(ByteBuffer source) {
        checkOpen();
        // The number of bytes taken from source, as a channel write must return.
        int count = this.buffer.write(source);
        emitCompleteSegments();
        return count;
    }

    public final BufferedSink write(ByteString byteString) {
        checkOpen();
        this.buffer.write(byteString);
        emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeByteString(ByteString byteString) {
        return write(byteString);
    }

    @Override
    public final BufferedSink writeByte(int b) {
        checkOpen();
        this.buffer.writeByte(b);
        emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeShort(int s) {
        checkOpen();
        this.buffer.writeShort(s);
        emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeInt(int i) {
        checkOpen();
        this.buffer.writeInt(i);
        emitCompleteSegments();
        return this;
    }

    public final BufferedSink writeLong(long v) {
        checkOpen();
        this.buffer.writeLong(v);
        emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeDecimalLong(long v) {
        checkOpen();
        this.buffer.writeDecimalLong(v);
        emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeHexLong(long v) {
        checkOpen();
        this.buffer.writeHexLong(v);
        emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeUtf8(String string) {
        checkOpen();
        this.buffer.writeUtf8(string);
        emitCompleteSegments();
        return this;
    }

    /**
     * Passes the full segments on to sink and returns the buffer, whose partly filled tail stays.
     */
    @Override
    public final Buffer emitCompleteSegments() {
        checkOpen();
        // Excludes the partly filled tail, which later writes can go on filling.
        long byteCount = this.buffer.completeSegmentByteCount();
        if (byteCount > 0) {
            // Nothing is written when no segment is full yet, so sink never sees an empty write.
            this.sink.writeFrame(byteCount, this.buffer);
        }
        return this.buffer;
    }

    /**
     * Passes everything buffered on to sink, without flushing it.
     */
    @Override
    public final BufferedSink emit() {
        checkOpen();
        long byteCount = this.buffer.size;
        if (byteCount > 0) {
            this.sink.writeFrame(byteCount, this.buffer);
        }
        return this;
    }

    @Override
    public final void flush() {
        checkOpen();
        // The tail has to reach sink before sink.flush(), or it would be left out of the flush.
        if (this.buffer.size > 0) {
            this.sink.writeFrame(this.buffer.size, this.buffer);
        }
        this.sink.flush();
    }

    /**
     * Writes what is buffered and closes sink, even when the write fails; the first failure is
     * thrown afterwards.
     */
    @Override
    public final void close() {
        // Only the first close writes and closes; later calls do nothing and throw nothing.
        if (this.closed) {
            return;
        }
        Throwable thrown = null;
        try {
            // This write has its own try, so sink is still closed when it fails.
            if (this.buffer.size > 0) {
                this.sink.writeFrame(this.buffer.size, this.buffer);
            }
        } catch (Throwable e) {
            thrown = e;
        }
        try {
            this.sink.close();
        } catch (Throwable e) {
            if (thrown == null) {
                // A failure from close is kept only when the write did not fail first.
                thrown = e;
            }
        }
        // Set even after a failure, so writes then throw IllegalStateException and close is not
        // run again.
        this.closed = true;
        if (thrown != null) {
            // sneakyThrow never returns; the throw only satisfies the compiler's flow check.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The timeout, under the name ByteSinkBase gives it.
     */
    @Override
    public final Timeout buffer() {
        return this.sink.buffer();
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final String toString() {
        return "buffer(" + this.sink + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so any Throwable leaves unchanged; callers infer T as
        // RuntimeException.
        throw (T) thrown;
    }
}
