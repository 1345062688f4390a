package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Writes HTTP/2 frames to the connection's sink. Each frame is a 9-byte header (3-byte length,
 * type, flags, 31-bit stream id) and its payload. Callers take this object's lock around a write,
 * so frames never interleave.
 */
public final class Http2Writer implements Closeable {
    public BufferedSink sink;
    // Largest payload the peer accepts in one frame; 16384 until its settings say otherwise.
    public int maxFrameSize = 16384;
    public boolean closed;

    /**
     * Takes on the peer's frame size limit, then acknowledges its SETTINGS (type 4, flag ACK 1).
     */
    public final synchronized void applyAndAckSettings(Http2Settings peerSettings) throws IOException {
        checkOpen();
        // Keeps the current limit when the peer sent no max frame size.
        this.maxFrameSize = peerSettings.maxFrameSize(this.maxFrameSize);
        // Stream 0 with an empty payload.
        frameHeader(0, 0, 4, 1);
        this.sink.flush();
    }

    /**
     * RST_STREAM (type 3): the 4-byte error code ends the stream.
     */
    public final synchronized void resetStream(int streamId, int errorCode) throws IOException {
        checkOpen();
        // The payload is the 4-byte error code.
        frameHeader(streamId, 4, 3, 0);
        this.sink.writeInt(errorCode);
        this.sink.flush();
    }

    /**
     * DATA (type 0) with byteCount bytes taken from source; flag END_STREAM 1 when outFinished.
     * byteCount must fit in maxFrameSize.
     */
    public final synchronized void data(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException {
        checkOpen();
        frameHeader(streamId, byteCount, 0, outFinished ? 1 : 0);
        // A zero-length frame is a header only, for example to send END_STREAM alone.
        if (byteCount > 0) {
            // Not flushed here; callers flush.
            this.sink.writeFrame(byteCount, source);
        }
    }

    /**
     * GOAWAY (type 7) on stream 0: the last stream the peer's work was taken for, and the error.
     */
    public final synchronized void goAway(int lastStreamId, int errorCode) throws IOException {
        checkOpen();
        // The payload is two 4-byte ints: the last stream id and the error code.
        frameHeader(0, 8, 7, 0);
        this.sink.writeInt(lastStreamId);
        this.sink.writeInt(errorCode);
        this.sink.flush();
    }

    public final synchronized void flush() throws IOException {
        checkOpen();
        this.sink.flush();
    }

    /**
     * Not synchronized itself; the public writers hold the lock when they call it.
     */
    public final void frameHeader(int streamId, int length, int type, int flags) throws IOException {
        if (ReaderLogging.LOGGER.isLoggable(Level.FINE)) {
            ReaderLogging.LOGGER.fine(FrameFormatter.formatFrame(false, streamId, length, type, flags));
        }
        // Checked before any byte is written, so a rejected frame leaves the sink untouched.
        if (length > this.maxFrameSize) {
            throw new IllegalArgumentException("FRAME_SIZE_ERROR length > " + this.maxFrameSize + ": " + length);
        }
        // The length goes out as 3 bytes, high byte first. Example: 16384 is written as 0x00 0x40
        // 0x00.
        this.sink.writeByte(length >>> 16 & 255);
        this.sink.writeByte(length >>> 8 & 255);
        this.sink.writeByte(length & 255);
        this.sink.writeByte(type & 255);
        this.sink.writeByte(flags & 255);
        // The top bit of the stream id is always written as 0.
        this.sink.writeInt(streamId & Integer.MAX_VALUE);
    }

    private void checkOpen() throws IOException {
        if (this.closed) {
            throw new IOException("closed");
        }
    }

    @Override
    public final synchronized void close() {
        // Set first, so any later write fails with "closed".
        this.closed = true;
        this.sink.close();
    }
}
