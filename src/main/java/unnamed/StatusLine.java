package unnamed;

/**
 * The first line of an HTTP/1.x response, as ViewFactory.parseStatusLine reads it.
 */
public final class StatusLine {
    public final Protocol protocol;
    public final int code;
    public final String message;

    /**
     * code is the numeric status, such as 200, and message the reason phrase after it.
     */
    public StatusLine(Protocol protocol, int code, String message) {
        this.protocol = protocol;
        this.code = code;
        this.message = message;
    }

}
