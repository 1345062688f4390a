package unnamed;

import java.io.Closeable;

/**
 * An HTTP response as the interceptor chain returns it. Closing it closes the body, which gives
 * the connection back to the pool once the body has been read.
 */
public final class Response implements Closeable {
    public final Request request;
    public final Protocol protocol;
    public final String message;
    public final int code;
    public final Handshake handshake;
    public final Headers headers;
    public final ResponseBody body;
    public final Exchange exchange;
    public final long sentRequestAtMillis;
    public final long receivedResponseAtMillis;

    public Response(ResponseBuilder builder) {
        this.request = builder.request;
        this.protocol = builder.protocol;
        this.message = builder.message;
        this.code = builder.code;
        this.handshake = builder.handshake;
        this.headers = builder.headers;
        this.body = builder.body;
        this.exchange = builder.exchange;
        this.sentRequestAtMillis = builder.sentRequestAtMillis;
        this.receivedResponseAtMillis = builder.receivedResponseAtMillis;
    }

    /**
     * The last value of the named header, or null.
     */
    public static String header(Response response, String name) {
        return response.headers.get(name);
    }

    public boolean isSuccessful() {
        // Only 2xx codes count as success, so redirects and 1xx responses do not.
        return 200 <= this.code && this.code < 300;
    }

    public ResponseBuilder newBuilder() {
        // The builder starts with this response's body object, not a copy. Closing either
        // response's body closes the same body.
        return new ResponseBuilder(this);
    }

    /**
     * Fails with IllegalStateException when there is no body to close.
     */
    @Override
    public void close() {
        ResponseBody responseBody = this.body;
        // A response without a body must not be closed, and doing so throws instead of being
        // ignored.
        if (responseBody == null) {
            throw new IllegalStateException("response is not eligible for a body and must not be closed");
        }
        responseBody.close();
    }
}
