package unnamed;

import java.util.logging.Logger;

/**
 * The logger HTTP/2 frames are traced to, at level FINE.
 */
public final class ReaderLogging {
    /**
     * Named after FramedStream, so that logger's configuration controls these traces.
     */
    public static final Logger LOGGER = Logger.getLogger(FramedStream.class.getName());
}
