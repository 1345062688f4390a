/*
 * Periodic task that sends a WebSocket ping each run, or fails the connection when the previous
 * ping is still awaiting a pong. Every return path gives interval as the delay before the next
 * run.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;

public final class PingTask extends ScheduledTask {
    public final WebSocketConnection connection;
    public final long interval;

    public PingTask(String name, WebSocketConnection webSocket, long interval) {
        super(name, true);
        this.connection = webSocket;
        this.interval = interval;
    }

    @Override
    public final long runOnce() {
        WebSocketConnection webSocket = connection;

        WebSocketFrameWriter writer;
        int count;
        synchronized (webSocket) {
            if (webSocket.failed) {
                return this.interval;
            }
            writer = webSocket.writer;
            if (writer == null) {
                return this.interval;
            }
            // Under the lock it records the ping count if a pong is still pending, then counts
            // this run and marks a pong as awaited.
            count = -1;

            if (webSocket.awaitingPong) {
                count = webSocket.sentPingCount;
            }

            ++webSocket.sentPingCount;
            webSocket.awaitingPong = true;
        }

        if (count != -1) {
            // count - 1 leaves out the last, unanswered ping from the reported number of
            // exchanges.
            SocketTimeoutException socketTimeoutException = new SocketTimeoutException("sent ping but didn't receive pong within " + webSocket.pingIntervalMillis + "ms (after " + (count - 1) + " successful ping/pongs)");

            webSocket.fail(socketTimeoutException);
        } else {
            try {
                // Opcode 9 is the WebSocket ping control frame, sent with an empty payload outside
                // the lock.
                writer.writeControlFrame(9, ByteString.EMPTY);
            } catch (IOException e) {
                webSocket.fail(e);
            }
        }


        return this.interval;
    }
}
