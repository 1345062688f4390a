package unnamed;

import java.io.IOException;

/**
 * A websocket's queued work, by kind: 0 the writer (writes queued frames until none is left; a
 * failed write fails the socket), 1 drops a websocket whose peer did not answer our close in time.
 * Neither repeats.
 */
public final class WebSocketTask extends ScheduledTask {
    public final int kind;
    public final WebSocketConnection socket;

    public WebSocketTask(String name, WebSocketConnection socket, int kind) {
        super(name, true);
        this.kind = kind;
        this.socket = socket;
    }

    @Override
    public final long runOnce() {
        switch (this.kind) {
            case 0: {
                WebSocketConnection socket = this.socket;
                try {
                    // Drains both queues in one run. Frames queued later schedule the task again
                    // through runWriter.
                    while (socket.writeOneFrame()) {
                    }
                } catch (IOException e) {
                    socket.fail(e);
                }
                return -1L;
            }
            default:
                // Drops the connection, giving up on the close handshake.
                this.socket.cancel();
                return -1L;
        }
    }
}
