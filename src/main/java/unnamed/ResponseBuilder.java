package unnamed;

/**
 * Builds a Response. code stays -1 until set, and build() refuses it then.
 */
public final class ResponseBuilder {
    public Request request;
    public Protocol protocol;
    public int code;
    public String message;
    public Handshake handshake;
    public Headers headers;
    public ResponseBody body;
    public Exchange exchange;
    public long sentRequestAtMillis;
    public long receivedResponseAtMillis;

    public ResponseBuilder() {
        // -1 marks a code that has not been set yet.
        this.code = -1;
        // Without explicit headers, the response has an empty header list.
        this.headers = new Headers(new String[0]);
    }

    public ResponseBuilder(Response response) {
        this.request = response.request;
        this.protocol = response.protocol;
        this.code = response.code;
        this.message = response.message;
        this.handshake = response.handshake;
        this.headers = response.headers;
        // The body object is shared with the source response, not copied.
        this.body = response.body;
        this.exchange = response.exchange;
        this.sentRequestAtMillis = response.sentRequestAtMillis;
        this.receivedResponseAtMillis = response.receivedResponseAtMillis;
    }

    public Response build() {
        // Only negative codes are refused, so 0 is accepted.
        if (this.code < 0) {
            throw new IllegalStateException("code < 0: " + this.code);
        }
        return new Response(this);
    }
}
