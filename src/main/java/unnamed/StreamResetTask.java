/*
 * A scheduled task that sends a reset with code 9 for a single stream id through the stream's
 * writer, then removes that id from the stream's pendingRequests under the stream's lock.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class StreamResetTask extends ScheduledTask {
    public final int kind;
    public final FramedStream stream;
    public final int streamId;

    /**
     * The items list is not stored; this constructor sets kind to 1.
     */
    public StreamResetTask(String name, FramedStream stream, int streamId, List items) {
        super(name, true);
        this.kind = 1;
        this.stream = stream;
        this.streamId = streamId;
    }

    /**
     * Neither items nor flag is stored; this constructor sets kind to 0.
     */
    public StreamResetTask(String name, FramedStream stream, int streamId, List items, boolean flag) {
        super(name, true);
        this.kind = 0;
        this.stream = stream;
        this.streamId = streamId;
    }

    @Override
    public final long runOnce() {
        // Both branches run the same steps, so kind does not change the outcome.
        switch (this.kind) {
            case 0:
                // Null check on the observer before anything is written.
                stream.observer.getClass();
                try {
                    // the writer may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    stream.writer.resetStream(streamId, 9);
                    // The removal holds the stream's monitor, so it cannot interleave with other
                    // code that locks the same stream.
                    synchronized (stream) {
                        stream.pendingRequests.remove(streamId);
                        return -1;
                    }
                } catch (IOException ex) {
                    // A failed write is swallowed and skips the removal, leaving the id in
                    // pendingRequests; success and failure both return -1.
                    return -1;
                }
            default:
                stream.observer.getClass();
                try {
                    // the writer may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    stream.writer.resetStream(streamId, 9);
                    synchronized (stream) {
                        stream.pendingRequests.remove(streamId);
                        return -1;
                    }
                } catch (IOException ex) {
                    return -1;
                }
        }
    }
}
