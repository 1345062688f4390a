package unnamed;

import java.io.IOException;

/**
 * What a FramedStream tells its owner: a stream the peer opened, and the peer's settings once
 * they are applied. Both run on the connection's listener queue.
 */
public abstract class Http2Listener {
    public abstract void onStream(Http2Stream stream) throws IOException;

    /**
     * Does nothing by default; override it to react to new settings.
     */
    public void onSettings(FramedStream connection, Http2Settings settings) {
    }
}
