package unnamed;

import java.io.IOException;

/**
 * One HTTP/2 stream of a connection. Its outgoing data goes through sink, limited by the peer's
 * flow-control window: writeBytesTotal bytes sent of writeBytesMaximum allowed. errorCode is 0
 * while the stream is healthy, else the code it was reset with (2 PROTOCOL_ERROR, 8
 * REFUSED_STREAM, 9 CANCEL, ...). inFinished and inClosed are the incoming side's state, set by
 * the reading half.
 */
public final class Http2Stream {
    public int id;
    public FramedStream connection;
    public long writeBytesTotal;
    public long writeBytesMaximum;
    public StreamSink sink;
    public WatchdogTimeout writeTimeout;
    public int errorCode;
    public IOException errorException;
    public boolean inFinished;
    public boolean inClosed;

    /**
     * Open until it is reset, or until both sides are finished or closed.
     */
    public final synchronized boolean isOpen() {
        // A stream that was reset never counts as open again.
        if (this.errorCode != 0) {
            return false;
        }
        // Example: incoming finished but sink still open means the stream is still open.
        return !((this.inFinished || this.inClosed) && (this.sink.finished || this.sink.closed));
    }

    /**
     * Throws when no more data may be written: the sink is closed or finished, or the stream was
     * reset.
     */
    public final void checkOutNotClosed() {
        // Closed is checked before finished, so a sink that is both reports "stream closed".
        if (this.sink.closed) {
            throw sneakyThrow(new IOException("stream closed"));
        }
        if (this.sink.finished) {
            throw sneakyThrow(new IOException("stream finished"));
        }
        if (this.errorCode != 0) {
            IOException e = this.errorException;
            // Uses the exception recorded at the reset when there is one; otherwise one is built
            // from the code.
            throw sneakyThrow(e != null ? e : new StreamErrorException(this.errorCode));
        }
    }

    /**
     * After a side closes: a reader that gave up before the end cancels the stream (once the
     * writing side is done too); a stream with both sides done leaves the connection.
     */
    public final void cancelStreamIfNecessary() {
        try {
            boolean cancel;
            boolean open;
            synchronized (this) {
                // The reader closed before the peer finished, and the outgoing side is done. The
                // unread rest is unwanted, so the stream is reset with 9 (CANCEL).
                cancel = !this.inFinished && this.inClosed && (this.sink.finished || this.sink.closed);
                // Read under the same lock as the flags above, so both results agree.
                open = isOpen();
            }
            if (cancel) {
                // Called outside the lock; closeInternal takes the lock itself.
                close(9, null);
            } else if (!open) {
                // Both sides are done normally, so the connection forgets the stream without
                // sending a reset.
                this.connection.removeStream(this.id);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resets the stream with errorCode and tells the peer now.
     */
    public final void close(int errorCode, IOException e) throws IOException {
        // Nothing is sent when the stream was already reset or both sides had finished.
        if (!closeInternal(errorCode, e)) {
            return;
        }
        this.connection.writeSynReset(this.id, errorCode);
    }

    /**
     * Records the reset and wakes waiting writers. False when the stream was already reset or
     * both sides had finished, so nothing is sent.
     */
    public final boolean closeInternal(int errorCode, IOException e) {
        synchronized (this) {
            if (this.errorCode != 0) {
                return false;
            }
            // Both sides finished normally, so there is nothing to reset.
            if (this.inFinished && this.sink.finished) {
                return false;
            }
            this.errorCode = errorCode;
            this.errorException = e;
            // Wakes threads waiting on this stream so they see errorCode.
            notifyAll();
        }
        // Done outside the stream's lock.
        this.connection.removeStream(this.id);
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
