package unnamed;

import java.io.IOException;

/**
 * Receives the outcome of an enqueued HttpCall on a dispatcher thread: exactly one of the two
 * methods is called.
 */
public interface HttpCallback {
    /**
     * Called at most once per call, and never together with onResponse.
     */
    void onFailure(HttpCall call, IOException e);

    /**
     * Declared to throw IOException so handlers can read the body directly.
     */
    void onResponse(HttpCall call, Response response) throws IOException;
}
