package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The watchdog timeout of an HTTP/2 stream's writes: when it fires the stream is cancelled (9 =
 * CANCEL) without blocking the watchdog thread, and the write reports SocketTimeoutException.
 */
public final class StreamTimeout extends WatchdogTimeout {
    public final Http2Stream stream;

    public StreamTimeout(Http2Stream stream) {
        this.stream = stream;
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
        this.stream.closeLater(9);
    }
}
