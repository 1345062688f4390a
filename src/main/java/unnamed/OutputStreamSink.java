/*
 * A byte sink with two modes chosen by constructor. Mode 0 wraps another OutputStreamSink and
 * brackets each close, flush and write with AsyncTimeout enter/exit, turning a fired timeout into
 * the exception built by newTimeoutException. Mode 1 writes straight to a java.io.OutputStream,
 * consuming Buffer segments and recycling emptied ones into SegmentPool. Both modes share the same
 * timeout field, which buffer() returns. Checked IOExceptions pass through unchecked via
 * sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamSink implements ByteSinkBase {
    public final int mode;
    public final Object stream;
    public final AsyncTimeout timeout;

    /**
     * Mode 0: the timeout guards every call made to the wrapped sink.
     */
    public OutputStreamSink(AsyncTimeout asyncTimeout, OutputStreamSink outputStreamSink) {
        this.mode = 0;
        this.timeout = asyncTimeout;
        this.stream = outputStreamSink;
    }

    /**
     * Mode 1: the timeout is only polled between segment writes, so a single blocking write is not
     * interrupted by it.
     */
    public OutputStreamSink(OutputStream data, AsyncTimeout timeout) {
        this.mode = 1;
        this.stream = data;
        this.timeout = timeout;
    }

    @Override // unnamed.ByteSinkBase
    public final Timeout buffer() {
        int i = this.mode;
        return this.timeout;
    }

    @Override // unnamed.ByteSinkBase
    public final void close() {
        try {
            int i = this.mode;
            Object obj = this.stream;
            switch (i) {
                case 0:
                    OutputStreamSink sink = (OutputStreamSink) obj;
                    AsyncTimeout asyncTimeout = this.timeout;
                    // enter must pair with exactly one exit: the inner catch exits before
                    // rethrowing an IOException, the outer catch exits for any other failure, and
                    // the success path exits below.
                    asyncTimeout.enter();
                    try {
                        try {
                            sink.close();
                        } catch (Exception e) {
                            if (!(e instanceof IOException)) {
                                throw e;
                            }
                            // If the timeout fired while close was blocked, the IOException is
                            // wrapped as the timeout's exception; otherwise it is rethrown as is.
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException((IOException) e) : (IOException) e;
                        }
                    } catch (Throwable e) {
                        asyncTimeout.exit();
                        throw e;
                    }
                    // A close that succeeded but finished after the timeout fired still fails with
                    // a timeout exception.
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException((IOException) null);
                    }
                    return;
                default:
                    ((OutputStream) obj).close();
                    return;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // unnamed.ByteSinkBase
    public final void flush() {
        try {
            int i = this.mode;
            Object obj = this.stream;
            switch (i) {
                case 0:
                    OutputStreamSink sink = (OutputStreamSink) obj;
                    AsyncTimeout asyncTimeout = this.timeout;
                    // Same enter/exit bracketing as close: exactly one exit on every path, and a
                    // late success still counts as a timeout.
                    asyncTimeout.enter();
                    try {
                        try {
                            sink.flush();
                        } catch (Exception e) {
                            if (!(e instanceof IOException)) {
                                throw e;
                            }
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException((IOException) e) : (IOException) e;
                        }
                    } catch (Throwable e) {
                        asyncTimeout.exit();
                        throw e;
                    }
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException((IOException) null);
                    }
                    return;
                default:
                    ((OutputStream) obj).flush();
                    return;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // unnamed.ByteSinkBase
    public final void writeFrame(long byteCount, Buffer source) {
        try {
            long toWrite;
            int i = this.mode;
            Object obj = this.stream;
            switch (i) {
                case 0:
                    long byteCount2 = byteCount;
                    // Rejects a byteCount larger than what source holds before any bytes move.
                    ChatLayouts.checkOffsetBounds(source.size, 0L, byteCount2);
                    long remaining = byteCount2;
                    // Writes in chunks so each timed call covers a bounded amount of data; the
                    // wrapped sink is trusted to consume toWrite bytes from source, which moves
                    // head forward for the next pass.
                    while (remaining > 0) {
                        BufferSegment head = source.head;
                        head.getClass();
                        long byteCount3 = remaining;
                        long toCopy = 0;
                        // gather whole segments until about 64 KiB or the rest of the request is covered
                        while (true) {
                            // The loop adds whole segments and stops once at least 65536 bytes are
                            // gathered or the request is covered; for example, with 8192-byte
                            // segments and 100000 bytes asked, the first chunk is 8 segments,
                            // 65536 bytes, and the rest follows in the next pass.
                            if (toCopy >= 65536) {
                                toWrite = toCopy;
                                break;
                            }
                            toCopy += head.limit - head.pos;
                            // Once the gathered segments reach what is left, the chunk is trimmed
                            // to exactly the remaining count so no more than byteCount is written.
                            if (toCopy >= byteCount3) {
                                toWrite = byteCount3;
                                break;
                            }
                            BufferSegment bufferSegment = head.next;
                            bufferSegment.getClass();
                            head = bufferSegment;
                        }
                        OutputStreamSink sink = (OutputStreamSink) obj;
                        AsyncTimeout asyncTimeout = this.timeout;
                        asyncTimeout.enter();
                        try {
                            try {
                                sink.writeFrame(toWrite, source);
                            } catch (Exception e) {
                                if (!(e instanceof IOException)) {
                                    throw e;
                                }
                                throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException((IOException) e) : (IOException) e;
                            }
                        } catch (Throwable e) {
                            asyncTimeout.exit();
                            throw e;
                        }
                        if (asyncTimeout.exit()) {
                            throw asyncTimeout.newTimeoutException((IOException) null);
                        }
                        remaining -= toWrite;
                    }
                    return;
                default:
                    long byteCount4 = byteCount;
                    ChatLayouts.checkOffsetBounds(source.size, 0L, byteCount4);
                    long remaining2 = byteCount4;
                    while (remaining2 > 0) {
                        // Checks the deadline before each segment, so a timeout is noticed between
                        // writes rather than during one.
                        this.timeout.throwIfReached();
                        BufferSegment head2 = source.head;
                        head2.getClass();
                        // Copies at most the unread part of the head segment; a 100-byte request
                        // against a head holding 300 unread bytes writes 100 and leaves pos 100
                        // further on.
                        int toCopy2 = (int) Math.min(remaining2, head2.limit - head2.pos);
                        ((OutputStream) obj).write(head2.data, head2.pos, toCopy2);
                        head2.pos += toCopy2;
                        long j = toCopy2;
                        remaining2 -= j;
                        // pos, size and remaining advance together so the Buffer stays consistent
                        // even if a later write throws.
                        source.size -= j;
                        // A fully read segment is unlinked from the buffer and returned to the
                        // pool; a partly read one stays as head.
                        if (head2.pos == head2.limit) {
                            source.head = head2.unlink();
                            SegmentPool.recycle(head2);
                        }
                    }
                    return;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The label shows the mode: the wrapped sink for mode 0, the raw stream for mode 1.
     */
    @Override
    public final String toString() {
        String name;
        int i = this.mode;
        Object obj = this.stream;
        switch (i) {
            case 0:
                OutputStreamSink sink = (OutputStreamSink) obj;
                StringBuilder sb = new StringBuilder("AsyncTimeout.sink(");
                sb.append(sink);
                sb.append(")");
                return sb.toString();
            default:
                name = "sink(" + ((OutputStream) obj) + ")";
                break;
        }
        return name;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
