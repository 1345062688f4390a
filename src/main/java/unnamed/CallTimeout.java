package unnamed;

/**
 * The whole-call timeout of an HttpCall: set from the client's callTimeout, entered when the call
 * starts and left when it is done. Firing cancels the call.
 */
public final class CallTimeout extends WatchdogTimeout {
    public final HttpCall call;

    public CallTimeout(HttpCall call) {
        this.call = call;
    }

    @Override
    public final void timedOut() {
        // Cancels the call; retry() checks for that before each attempt.
        this.call.cancel();
    }
}
