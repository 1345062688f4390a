/*
 * A ReadableSource with two kinds. Kind 0 wraps another SourceWrapper with a WatchdogTimeout: each
 * read and close runs between enter() and exit(), and an exit() that returns true turns the
 * outcome into the watchdog's timeout exception. Other kinds read an InputStream straight into a
 * Buffer's segments after checking a plain Timeout. Checked exceptions escape through sneakyThrow,
 * because read and close declare none.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SourceWrapper implements ReadableSource {
    public final int kind;
    public final Object delegate;
    public final Object inner;

    /**
     * For kind 0, delegate is the WatchdogTimeout and inner is the wrapped source; otherwise
     * delegate is the InputStream and inner is the Timeout.
     */
    public SourceWrapper(Object delegate, Object inner, int kind) {
        this.kind = kind;
        this.delegate = delegate;
        this.inner = inner;
    }

    @Override
    public final long read(long byteCount, Buffer buffer) {
        try {
            buffer.getClass();
            switch (this.kind) {
                case 0: {
                    WatchdogTimeout watchdog = (WatchdogTimeout) this.delegate;
                    SourceWrapper source = (SourceWrapper) this.inner;
                    // enter() has to come before the read so that the watchdog covers it, and
                    // every path below calls exit().
                    watchdog.enter();
                    long result;
                    try {
                        try {
                            // Lets the compiler accept the IOException catch below.
                            if (false) {
                                throw (IOException) null;
                            }
                            result = source.read(byteCount, buffer);
                        } catch (IOException e) {
                            // An IOException that ends in a timeout is replaced by the watchdog's
                            // exception built from e; otherwise e itself is rethrown.
                            throw watchdog.exit() ? watchdog.timeoutException(e) : e;
                        }
                    } catch (Throwable e) {
                        watchdog.exit();
                        throw e;
                    }
                    // A read that returned normally still fails if exit() reports a timeout.
                    if (watchdog.exit()) {
                        throw watchdog.timeoutException(null);
                    }
                    return result;
                }
                // Checks the Timeout before touching the stream, then reads into the buffer's
                // writable tail segment.
                default:
                    try {
                        ((Timeout) this.inner).throwIfReached();
                        BufferSegment segment = buffer.writableSegment(1);
                        // Fills at most byteCount bytes and the rest of one segment. For example,
                        // with limit 3000 and byteCount 8192, toRead = 8192 - 3000 = 5192.
                        int toRead = (int) Math.min(byteCount, 8192 - segment.limit);
                        int read = ((InputStream) this.delegate).read(segment.data, segment.limit, toRead);
                        // At end of stream, a segment holding no unread bytes is unlinked and
                        // recycled so the buffer keeps no empty segment; -1 is returned either
                        // way.
                        if (read == -1) {
                            if (segment.pos == segment.limit) {
                                buffer.head = segment.unlink();
                                SegmentPool.recycle(segment);
                            }
                            return -1L;
                        }
                        // The bytes went straight into segment.data, so the segment limit and the
                        // buffer size both advance by the count.
                        segment.limit += read;
                        buffer.size += ((long) read);
                        return ((long) read);
                    } catch (AssertionError assertionError) {
                        // Only AssertionErrors that ChatUi.isGetsocknameError accepts become
                        // IOExceptions; any other is rethrown unchanged.
                        if (ChatUi.isGetsocknameError(assertionError)) {
                            throw new IOException(assertionError);
                        }
                        throw assertionError;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Timeout timeout() {
        // Kind 0 exposes its watchdog, and other kinds expose their plain Timeout.
        switch (this.kind) {
            case 0:
                return (WatchdogTimeout) this.delegate;
            default:
                return (Timeout) this.inner;
        }
    }

    @Override
    public final void close() {
        try {
            switch (this.kind) {
                // Closing the wrapped source is timed like a read, with the same exit checks.
                case 0: {
                    WatchdogTimeout watchdog = (WatchdogTimeout) this.delegate;
                    SourceWrapper source = (SourceWrapper) this.inner;
                    watchdog.enter();
                    try {
                        try {
                            // Lets the compiler accept the IOException catch below.
                            if (false) {
                                throw (IOException) null;
                            }
                            source.close();
                        } catch (IOException e) {
                            throw watchdog.exit() ? watchdog.timeoutException(e) : e;
                        }
                    } catch (Throwable e) {
                        watchdog.exit();
                        throw e;
                    }
                    if (watchdog.exit()) {
                        throw watchdog.timeoutException(null);
                    }
                    return;
                }
                // Closes the InputStream directly, with no timeout check.
                default:
                    ((InputStream) this.delegate).close();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return "AsyncTimeout.source(" + ((SourceWrapper) this.inner) + ")";
            default:
                return "source(" + ((InputStream) this.delegate) + ")";
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
