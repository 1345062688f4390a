package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The watchdog timeout of a socket: when it fires it closes the socket, which unblocks the thread
 * stuck reading or writing it, and the call reports SocketTimeoutException.
 */
public final class AsyncTimeout extends WatchdogTimeout {
    public final Socket socket;

    public AsyncTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    public final IOException newTimeoutException(IOException cause) {
        // The cause is chained when there is one, so the underlying failure stays visible.
        SocketTimeoutException e = new SocketTimeoutException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    @Override
    public final void timedOut() {
        try {
            // Closing from the watchdog makes the blocked read or write throw, which frees its
            // thread.
            this.socket.close();
        } catch (Exception e) {
            // A failed close is only logged, so it does not escape timedOut.
            Logger.getLogger(AsyncTimeout.class.getName()).log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        } catch (AssertionError e) {
            // Android can fail inside close with this error; it means the socket is gone.
            if (!ChatUi.isGetsocknameError(e)) {
                // Any other AssertionError is rethrown unchanged.
                throw e;
            }
            Logger.getLogger(AsyncTimeout.class.getName()).log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        }
    }
}
