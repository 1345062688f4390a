package unnamed;

import java.io.IOException;

/**
 * A connection's queued work, by kind: 0 the websocket writer (writes queued frames until none is
 * left; a failed write fails the socket), 1 drops a websocket whose peer did not answer our close
 * in time, 2 writes an HTTP/2 stream reset from the writer queue (a failed write closes that
 * connection). None repeats.
 */
public final class WebSocketTask extends CachedItem {
    public final int kind;
    public final Object owner2;
    public final int streamId;
    public final int errorCode;

    public WebSocketTask(String name, WebSocketConnection socket, int kind) {
        super(name, true);
        this.kind = kind;
        this.owner2 = socket;
        this.streamId = 0;
        this.errorCode = 0;
    }

    public WebSocketTask(String name, FramedStream connection, int streamId, int errorCode) {
        super(name, true);
        this.kind = 2;
        this.owner2 = connection;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    @Override
    public final long computeAge() {
        switch (this.kind) {
            case 0: {
                WebSocketConnection socket = (WebSocketConnection) this.owner2;
                try {
                    while (socket.writeOneFrame()) {
                    }
                } catch (IOException e) {
                    socket.fail(e);
                }
                return -1L;
            }
            case 1:
                ((WebSocketConnection) this.owner2).cancel();
                return -1L;
            default: {
                FramedStream connection = (FramedStream) this.owner2;
                try {
                    connection.writeSynReset(this.streamId, this.errorCode);
                } catch (IOException e) {
                    connection.close(2, 2, e);
                }
                return -1L;
            }
        }
    }
}
