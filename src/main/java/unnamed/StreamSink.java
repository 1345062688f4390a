/*
 * Buffers bytes written to an HTTP/2 stream and sends them through connection.writeData in pieces
 * that fit the stream's write allowance, blocking while that allowance is used up. writeFrame
 * sends whenever 16384 or more bytes are buffered, and flush sends everything. close sends what
 * remains with end-of-stream, or an empty end-of-stream write when nothing is pending and the
 * error code is 0, then flushes and calls cancelStreamIfNecessary.
 */
package unnamed;

import java.io.InterruptedIOException;

public final class StreamSink implements ByteSinkBase {
    /**
     * When true, emitBuffered doesn't wait for write allowance.
     */
    public final boolean finished;
    public final Http2Stream stream;
    public final Buffer buffer;
    /**
     * Read and written under the stream's monitor.
     */
    public boolean closed;

    public StreamSink(Http2Stream stream, boolean finished) {
        this.stream = stream;
        this.finished = finished;
        buffer = new Buffer();
    }

    @Override
    public final Timeout buffer() {
        return stream.writeTimeout;
    }

    @Override
    public final void writeFrame(long byteCount, Buffer source) {
        Buffer pending = this.buffer;
        pending.writeFrame(byteCount, source);

        // 0x4000 is 16384. Each emit sends as much as the allowance permits. Example: 40000 bytes
        // pending with room for 10000 sends 10000, and the loop runs again for the remaining
        // 30000.
        while (pending.size >= 0x4000L) {
            emitBuffered(false);
        }
    }

    @Override
    public final void close() {
        Http2Stream http2Stream = stream;
        boolean flag;
        synchronized (http2Stream) {
            // A second close returns without doing anything.
            if (closed) {
                return;
            }
            synchronized (http2Stream) {
                flag = http2Stream.errorCode == 0;
            }
        }
        Http2Stream current = stream;
        if (!current.sink.finished) {
            Buffer pending = buffer;
            if (pending.size > 0L) {
                // Only the write that empties the buffer carries end-of-stream.
                while (pending.size > 0L) {
                    emitBuffered(true);
                }
            } else if (flag) {
                current.connection.writeData(current.id, true, null, 0L);
            }
        }
        synchronized (stream) {
            // Set under the stream lock, so waiting writers see it and stop waiting.
            closed = true;
        }
        stream.connection.flush();
        stream.cancelStreamIfNecessary();
    }

    @Override
    public final void flush() {
        Http2Stream http2Stream = stream;
        synchronized (http2Stream) {
            http2Stream.checkOutNotClosed();
        }
        while (buffer.size > 0L) {
            emitBuffered(false);
            stream.connection.flush();
        }
    }

    public final void emitBuffered(boolean endStream) {
        try {
            Buffer pending = buffer;
            Http2Stream current = stream;
            long toWrite;
            boolean endStreamParam;

            synchronized (current) {
                current.writeTimeout.enter();

                try {
                    // Waits while written bytes have reached the maximum, unless the stream is
                    // finished, closed or has a nonzero error code. wait releases the stream
                    // monitor until another thread notifies it.
                    while (current.writeBytesTotal >= current.writeBytesMaximum && !finished && !closed) {
                        int errorCode;
                        synchronized (current) {
                            errorCode = current.errorCode;
                        }
                        if (errorCode != 0) {
                            break;
                        }
                        // Очередь полна
                        try {
                            current.wait();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag before reporting the interruption as
                            // InterruptedIOException.
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException();
                        }
                    }
                } finally {
                    // Exited in finally, so a wait that outlasted the write timeout throws even
                    // after an early exit.
                    current.writeTimeout.exitAndThrowIfTimedOut();
                }

                current.checkOutNotClosed();
                // Example: a maximum of 65535 with 60000 already written and 10000 pending gives
                // 5535 to write, so end-of-stream stays false because bytes remain.
                toWrite = Math.min(current.writeBytesMaximum - current.writeBytesTotal, pending.size);
                current.writeBytesTotal += toWrite;

                endStreamParam = endStream && toWrite == pending.size;
            }
            stream.writeTimeout.enter();

            try {
                Http2Stream target = stream;
                // The actual write runs outside the stream lock, under its own timeout.
                target.connection.writeData(target.id, endStreamParam, pending, toWrite);
            } finally {
                stream.writeTimeout.exitAndThrowIfTimedOut();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
