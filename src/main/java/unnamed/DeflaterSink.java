package unnamed;

import java.util.zip.Deflater;

/**
 * Deflates what is written and passes the compressed bytes to sink. The deflater is fed straight
 * from the source's segments and writes into the tail segment of sink's buffer.
 */
public final class DeflaterSink implements ByteSinkBase {
    public final ByteSink sink;
    public final Deflater deflater;
    public boolean closed;

    public DeflaterSink(ByteSink sink, Deflater deflater) {
        this.sink = sink;
        this.deflater = deflater;
    }

    @Override
    public final void writeFrame(long byteCount, Buffer source) {
        ChatLayouts.checkOffsetBounds(source.size, 0L, byteCount);
        while (byteCount > 0) {
            BufferSegment head = source.head;
            // At most the bytes left in the head segment, so the loop takes one segment at a time.
            int toDeflate = (int) Math.min(byteCount, head.limit - head.pos);
            // The deflater reads straight from the segment's array, so it must consume this input
            // before the segment is advanced or recycled.
            this.deflater.setInput(head.data, head.pos, toDeflate);
            // Runs until the deflater has taken all of this segment's bytes.
            deflate(false);
            source.size -= toDeflate;
            head.pos += toDeflate;
            if (head.pos == head.limit) {
                source.head = head.unlink();
                SegmentPool.recycle(head);
            }
            byteCount -= toDeflate;
        }
    }

    /**
     * Deflates until the deflater needs input. With syncFlush, everything given so far is
     * completed to a byte boundary so the peer can inflate it now.
     */
    public final void deflate(boolean syncFlush) {
        // Complete segments already buffered go to sink first; then deflated bytes are written
        // straight into the buffer.
        Buffer buffer = this.sink.emitCompleteSegments();
        while (true) {
            // At least one free byte in the tail; 8192 - limit is the room left in it.
            BufferSegment tail = buffer.writableSegment(1);
            int deflated = syncFlush
                    ? this.deflater.deflate(tail.data, tail.limit, 8192 - tail.limit, Deflater.SYNC_FLUSH)
                    : this.deflater.deflate(tail.data, tail.limit, 8192 - tail.limit);
            // A zero result while input remains loops again, so the call ends only once the
            // deflater needs input.
            if (deflated > 0) {
                tail.limit += deflated;
                buffer.size += deflated;
                // Each segment goes to sink as soon as it is full.
                this.sink.emitCompleteSegments();
            } else if (this.deflater.needsInput()) {
                // An empty tail segment is given back rather than left in the buffer.
                if (tail.pos == tail.limit) {
                    buffer.head = tail.unlink();
                    SegmentPool.recycle(tail);
                }
                return;
            }
        }
    }

    @Override
    public final void flush() {
        // Sync flush comes before sink.flush, so the peer gets everything written so far in a form
        // it can inflate now.
        deflate(true);
        this.sink.flush();
    }

    /**
     * Ends the deflate stream: the rest of the compressed bytes and the final block go to sink.
     */
    public final void finishDeflate() {
        // finish must come before end, which close calls afterwards; the final block is produced
        // by the deflate that follows.
        this.deflater.finish();
        deflate(false);
    }

    /**
     * Finishes the stream, ends the deflater and closes sink, each even when an earlier step
     * failed; the first failure is thrown afterwards.
     */
    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        Throwable thrown = null;
        try {
            finishDeflate();
        } catch (Throwable e) {
            thrown = e;
        }
        try {
            // Runs even when finishing failed, so the deflater's native resources are still
            // released.
            this.deflater.end();
        } catch (Throwable e) {
            if (thrown == null) {
                thrown = e;
            }
        }
        try {
            this.sink.close();
        } catch (Throwable e) {
            if (thrown == null) {
                thrown = e;
            }
        }
        // Reached even after a failure, so a second close does nothing.
        this.closed = true;
        if (thrown != null) {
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
    public final String toString() {
        return "DeflaterSink(" + this.sink + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
