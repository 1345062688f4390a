package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The connection side of HTTP/2 that its streams and tasks share: the frame writer, the open
 * streams by id, the peer's settings and the connection-level flow-control window for data sent
 * (writeBytesTotal of writeBytesMaximum). Pushed streams are always refused: observer marks that
 * policy and pendingRequests holds the ids of pushes being refused. State is guarded by this
 * object; frames are written under the writer's lock, which is taken before this one.
 */
public final class FramedStream {
    public String connectionName;
    public Http2Listener listener;
    public Http2Writer writer;
    public Http2Settings peerSettings;
    public LinkedHashMap streams;
    public Set pendingRequests;
    public Object observer;
    public TaskQueue listenerQueue;
    public TaskQueue writerQueue;
    public long writeBytesTotal;
    public long writeBytesMaximum;
    public int lastGoodStreamId;
    /**
     * Once true it is never cleared here. Later closes send no second GOAWAY.
     */
    public boolean isShutdown;

    /**
     * Sends byteCount bytes of source on a stream as DATA frames, each no larger than the peer's
     * frame size and the room left in the connection window; waits while the window is full.
     * outFinished goes on the last frame. A null source with byteCount 0 sends an empty frame.
     */
    public final void writeData(int streamId, boolean outFinished, Buffer source, long byteCount) {
        try {
            // An empty frame still carries outFinished, so a stream can end without more data.
            if (byteCount == 0) {
                this.writer.data(outFinished, streamId, source, 0);
                return;
            }
            while (byteCount > 0) {
                int toWrite;
                synchronized (this) {
                    // wait() releases this lock. removeStream and close wake it, and the loop
                    // checks again after every wakeup.
                    while (this.writeBytesTotal >= this.writeBytesMaximum) {
                        // A stream closed while waiting fails the write instead of waiting
                        // forever.
                        if (!this.streams.containsKey(Integer.valueOf(streamId))) {
                            throw new IOException("stream closed");
                        }
                        wait();
                    }
                    // Example: 10000 bytes left, 3000 of window room and a 16384 frame size send
                    // 3000 now.
                    toWrite = (int) Math.min(Math.min(byteCount, this.writeBytesMaximum - this.writeBytesTotal), this.writer.maxFrameSize);
                    // Room is claimed under the lock and written outside it, so two writers never
                    // use the same room.
                    this.writeBytesTotal += toWrite;
                }
                byteCount -= toWrite;
                // Only the frame that empties byteCount carries outFinished.
                this.writer.data(outFinished && byteCount == 0, streamId, source, toWrite);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before converting to InterruptedIOException.
            Thread.currentThread().interrupt();
            throw sneakyThrow(new InterruptedIOException());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void flush() {
        try {
            this.writer.flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void writeSynReset(int streamId, int errorCode) throws IOException {
        this.writer.resetStream(streamId, errorCode);
    }

    public final synchronized Http2Stream removeStream(int streamId) {
        Http2Stream stream = (Http2Stream) this.streams.remove(Integer.valueOf(streamId));
        // Writers waiting for window room re-check whether their stream is still open.
        notifyAll();
        return stream;
    }

    /**
     * Shuts the connection: GOAWAY with connectionCode, every open stream reset with streamCode,
     * then the writer (and with it the socket) closed and the queues stopped. Failures along the
     * way are ignored; the connection is going anyway.
     */
    public final void close(int connectionCode, int streamCode, IOException cause) {
        try {
            // Writer lock first, then this, the same order as everywhere else, so the two cannot
            // deadlock.
            synchronized (this.writer) {
                int lastStreamId;
                synchronized (this) {
                    if (this.isShutdown) {
                        lastStreamId = -1;
                    } else {
                        this.isShutdown = true;
                        lastStreamId = this.lastGoodStreamId;
                    }
                }
                if (lastStreamId != -1) {
                    this.writer.goAway(lastStreamId, connectionCode);
                }
            }
        } catch (IOException ignored) {
        }
        Http2Stream[] open;
        synchronized (this) {
            // Streams are copied and cleared under the lock, then closed outside it.
            open = (Http2Stream[]) this.streams.values().toArray(new Http2Stream[0]);
            this.streams.clear();
            // Wakes writers stuck in writeData so they see their stream gone and fail.
            notifyAll();
        }
        for (Http2Stream stream : open) {
            try {
                stream.close(streamCode, cause);
            } catch (IOException ignored) {
            }
        }
        try {
            this.writer.close();
        } catch (Throwable ignored) {
        }
        // Queues are stopped last, after the writer, even on a repeated close.
        this.writerQueue.shutdown();
        this.listenerQueue.shutdown();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
