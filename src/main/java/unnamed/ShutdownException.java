package unnamed;

import java.io.IOException;

/**
 * An HTTP/2 connection was shut down and takes no new streams.
 */
public final class ShutdownException extends IOException {
}
