package unnamed;

import java.io.IOException;

/**
 * An HTTP/2 stream was reset. errorCode is the RST_STREAM code: 8 REFUSED_STREAM, 9 CANCEL, ...
 */
public final class StreamErrorException extends IOException {
    public final int errorCode;

    public StreamErrorException(int errorCode) {
        // The code is part of the message, as in "stream was reset: 8".
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
