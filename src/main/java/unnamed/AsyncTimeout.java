package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A watchdog timeout that acts when it fires. Kind 0 closes its socket, which unblocks the thread
 * stuck reading or writing it; kind 1 cancels its HTTP/2 stream. Both report SocketTimeoutException.
 */
public final class AsyncTimeout extends WatchdogTimeout {
    public final int kind;
    public final Object owner;

    public AsyncTimeout(Socket socket) {
        this.kind = 0;
        this.owner = socket;
    }

    public AsyncTimeout(Http2Stream stream) {
        this.kind = 1;
        this.owner = stream;
    }

    @Override
    public final IOException newTimeoutException(IOException cause) {
        SocketTimeoutException e = new SocketTimeoutException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    @Override
    public final void timedOut() {
        switch (this.kind) {
            case 0: {
                Socket socket = (Socket) this.owner;
                try {
                    socket.close();
                } catch (Exception e) {
                    Logger.getLogger(AsyncTimeout.class.getName()).log(Level.WARNING, "Failed to close timed out socket " + socket, e);
                } catch (AssertionError e) {
                    // Android can fail inside close with this error; it means the socket is gone.
                    if (!ChatUi.isGetsocknameError(e)) {
                        throw e;
                    }
                    Logger.getLogger(AsyncTimeout.class.getName()).log(Level.WARNING, "Failed to close timed out socket " + socket, e);
                }
                return;
            }
            default:
                // Cancels the stream (9 = CANCEL) without blocking the watchdog thread on I/O.
                ((Http2Stream) this.owner).closeLater(9);
                return;
        }
    }
}
