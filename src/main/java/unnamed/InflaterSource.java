package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the compressed bytes of source. The inflater reads straight from the head segment of
 * the source's buffer; bufferBytesHeldByInflater counts the bytes it was given and has not yet
 * consumed, which are skipped from the source once it has.
 */
public final class InflaterSource implements ReadableSource {
    public final RealBufferedSource source;
    public final Inflater inflater;
    public int bufferBytesHeldByInflater;
    public boolean closed;

    public InflaterSource(RealBufferedSource source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }

    /**
     * Inflated bytes, -1 at the end of the deflate stream; EOFException when the source ends
     * before it.
     */
    @Override
    public final long read(long byteCount, Buffer sink) {
        // While a step yields nothing, the inflater wants more input and the source still has
        // bytes, another pass feeds it the next segment.
        while (true) {
            long result = readOrInflate(byteCount, sink);
            if (result > 0) {
                return result;
            }
            // A stream that needs a dictionary ends the read, since none is supplied here.
            if (this.inflater.finished() || this.inflater.needsDictionary()) {
                return -1L;
            }
            if (this.source.exhausted()) {
                throw sneakyThrow(new EOFException("source exhausted prematurely"));
            }
        }
    }

    /**
     * One inflate step into sink's tail segment; 0 when the inflater needs more input first.
     */
    public final long readOrInflate(long byteCount, Buffer sink) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        if (byteCount == 0) {
            return 0;
        }
        try {
            BufferSegment tail = sink.writableSegment(1);
            // Limited to the room left in the 8192-byte tail segment, so one step never spans
            // segments.
            int toRead = (int) Math.min(byteCount, 8192 - tail.limit);
            // The result isn't used here: an exhausted source gives 0 inflated bytes, and read
            // then checks for exhaustion.
            refill();
            int inflated = this.inflater.inflate(tail.data, tail.limit, toRead);
            // This has to come after inflate, because only then does getRemaining show how much of
            // the held input was used.
            releaseBytesAfterInflate();
            if (inflated > 0) {
                tail.limit += inflated;
                sink.size += inflated;
                return inflated;
            }
            // Nothing came out: an empty tail segment is given back rather than left in sink.
            if (tail.pos == tail.limit) {
                sink.head = tail.unlink();
                SegmentPool.recycle(tail);
            }
            return 0;
        } catch (DataFormatException e) {
            throw sneakyThrow(new IOException(e));
        }
    }

    /**
     * Gives the inflater the source's next segment when it has used up its input. Returns true
     * when the source has nothing more.
     */
    public final boolean refill() {
        if (!this.inflater.needsInput()) {
            return false;
        }
        if (this.source.exhausted()) {
            return true;
        }
        BufferSegment head = this.source.getBuffer().head;
        // The inflater reads head.data in place. The bytes stay in the source until
        // releaseBytesAfterInflate skips them, so the segment must stay put until then.
        this.bufferBytesHeldByInflater = head.limit - head.pos;
        this.inflater.setInput(head.data, head.pos, this.bufferBytesHeldByInflater);
        return false;
    }

    private void releaseBytesAfterInflate() {
        if (this.bufferBytesHeldByInflater == 0) {
            return;
        }
        // Example: 100 bytes held and 30 remaining after inflate means 70 are skipped and 30 stay
        // held.
        int consumed = this.bufferBytesHeldByInflater - this.inflater.getRemaining();
        this.bufferBytesHeldByInflater -= consumed;
        this.source.skip(consumed);
    }

    @Override
    public final Timeout timeout() {
        return this.source.timeout();
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        // end frees the inflater's native resources before the source closes; closed turns a
        // second call into a no-op.
        this.inflater.end();
        this.closed = true;
        this.source.close();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
