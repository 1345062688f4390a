package unnamed;

import java.io.IOException;

/**
 * Listens to a call's events. Failures are the only event the client reports, and this listener
 * ignores them.
 */
public final class CallEventListener {
    /**
     * Does nothing: the failure is reported and dropped.
     */
    public void requestFailed(IOException e) {
    }
}
