/*
 * One-shot scheduled task that throws away a stream's pending data and ends the stream. It skips
 * length bytes from the buffer, sends a reset with code 9 for the stream id, and then removes the
 * stream from the connection's map.
 */
package unnamed;

import java.io.IOException;

public final class CloseStreamTask extends ScheduledTask {
    public final Buffer source;
    public final FramedStream connection;
    public final int id;
    public final int length;

    public CloseStreamTask(String name, FramedStream connection, int streamId, Buffer source, int byteCount, boolean finished) {
        super(name, true);
        this.connection = connection;
        this.id = streamId;
        this.source = source;
        this.length = byteCount;
    }

    @Override
    public final long runOnce() {
        try {
            this.connection.observer.getClass();
            this.source.skip(this.length);
            this.connection.writer.resetStream(this.id, 9);
            FramedStream framedStream = this.connection;
            // The map is changed while holding the connection's monitor, so it does not race other
            // code that locks it.
            synchronized (framedStream) {
                framedStream.streams.remove(this.id);
            }
            return -1L;
        } catch (IOException ignored) {
            return -1L;
        }
    }
}
