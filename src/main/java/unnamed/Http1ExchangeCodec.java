package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.net.Proxy;

/**
 * The HTTP/1.1 codec of one exchange: writes the request line, headers and body, then reads the
 * status line, headers and body from the connection's streams. state goes 0 idle, 1 request
 * headers written, 2 writing the request body, 3 reading response headers, 4 response headers
 * read, 5 reading the response body, 6 closed.
 */
public final class Http1ExchangeCodec {
    public final HttpClient client;
    public final HttpConnection connection;
    public final RealBufferedSource source;
    public final BufferedSink sink;
    /**
     * Each step checks the state it expects and throws IllegalStateException otherwise, so calls
     * must keep the order given above.
     */
    public int state;
    // Reads header lines against a 256 KiB budget.
    public final NestedBitSet headersReader;
    // The trailers of a chunked body, once read.
    public Headers trailers;
    public final Address address;

    public Http1ExchangeCodec(HttpClient client, HttpConnection connection, RealBufferedSource source, BufferedSink sink) {
        this.client = client;
        this.connection = connection;
        this.source = source;
        this.sink = sink;
        // Shares the codec's source, so header reads and body reads consume the same stream.
        this.headersReader = new NestedBitSet(source);
        this.address = connection.route.address;
    }

    public final HttpConnection connection() {
        return this.connection;
    }

    public final void cancel() {
        this.connection.cancel();
    }

    /**
     * Through an HTTP proxy a plain http request names the whole URL; otherwise the path and
     * query.
     */
    public final void writeRequestHeaders(Request request) throws IOException {
        // HTTPS requests always send path and query, even when a proxy is configured.
        boolean viaHttpProxy = !request.url.isHttps() && this.connection.route.proxy.type() == Proxy.Type.HTTP;
        String target = viaHttpProxy ? request.url.url : request.url.encodedPathAndQuery;
        writeRequest(request.headers, request.method + " " + target + " HTTP/1.1");
    }

    public final void writeRequest(Headers headers, String requestLine) {
        // Request headers go out once per exchange; a second call throws.
        if (this.state != 0) {
            throw new IllegalStateException("state: " + this.state);
        }
        // Every line ends with CRLF and an empty line closes the block. Nothing is flushed here.
        this.sink.writeUtf8(requestLine).writeUtf8("\r\n");
        for (int i = 0; i < headers.size(); i++) {
            this.sink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n");
        }
        this.sink.writeUtf8("\r\n");
        this.state = 1;
    }

    /**
     * A chunked request writes chunks; one of known length writes it as it comes. Without either
     * the body cannot be framed.
     */
    public final ByteSinkBase createRequestBody(Request request, long contentLength) {
        if (this.state != 1) {
            throw new IllegalStateException("state: " + this.state);
        }
        // Chunked encoding is checked before the length, so it wins when both are given.
        if ("chunked".equalsIgnoreCase(request.header("Transfer-Encoding"))) {
            this.state = 2;
            // The second argument is 1 for chunked bodies and 0 for the fixed-length case below.
            return new RequestBodySink(this, 1);
        }
        // -1 means the length is unknown.
        if (contentLength != -1L) {
            this.state = 2;
            return new RequestBodySink(this, 0);
        }
        throw new IllegalStateException("Cannot stream a request body without chunked encoding or a known content length!");
    }

    public final void flushRequest() throws IOException {
        this.sink.flush();
    }

    public final void finishRequest() throws IOException {
        this.sink.flush();
    }

    /**
     * Reads a status line and its headers. With expectContinue a 100 reply yields null (the body
     * may be sent); other 1xx replies leave the state at 3 for the final reply to follow.
     */
    public final ResponseBuilder readResponseHeaders(boolean expectContinue) {
        // State 2 lets a reply arrive while the body is still being written. State 3 lets the
        // final reply follow a 1xx reply.
        if (this.state != 1 && this.state != 2 && this.state != 3) {
            throw new IllegalStateException("state: " + this.state);
        }
        try {
            // The status line counts against the same budget as the header lines after it.
            String line = this.source.readUtf8LineStrict(this.headersReader.bits);
            this.headersReader.bits -= line.length();
            StatusLine statusLine = ViewFactory.parseStatusLine(line);
            ResponseBuilder builder = new ResponseBuilder();
            builder.protocol = statusLine.protocol;
            builder.code = statusLine.code;
            builder.message = statusLine.message;
            builder.headers = readHeaders();
            // The 100 reply's headers are read first, so the source is left at the start of the
            // next reply.
            if (expectContinue && statusLine.code == 100) {
                return null;
            }
            // 101 is not in this range. A protocol switch therefore becomes the final reply, with
            // state 4.
            if (statusLine.code == 100 || (102 <= statusLine.code && statusLine.code < 200)) {
                this.state = 3;
                return builder;
            }
            this.state = 4;
            return builder;
        } catch (Throwable thrown) {
            // The server closed the connection instead of replying.
            if (thrown instanceof EOFException) {
                // The host and port go into the message, and the EOF stays as the cause.
                throw sneakyThrow(new IOException("unexpected end of stream on " + this.address.host + ":" + this.address.port, thrown));
            }
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The next header block (response headers, or a chunked body's trailers) within the budget.
     */
    public final Headers readHeaders() {
        try {
            return this.headersReader.readHeaders();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * HEAD replies and 1xx, 204 and 304 replies carry no body unless they say otherwise.
     */
    public final boolean promisesBody(Response response) {
        // A HEAD reply has no body even when Content-Length is sent.
        if (response.request.method.equals("HEAD")) {
            return false;
        }
        int code = response.code;
        // Example: 200 always has a body. 204 has one only when Content-Length or chunked says so.
        if ((code < 100 || code >= 200) && code != 204 && code != 304) {
            return true;
        }
        return headerContentLength(response) != -1L || "chunked".equalsIgnoreCase(Response.header(response, "Transfer-Encoding"));
    }

    public final long headerContentLength(Response response) {
        String value = Response.header(response, "Content-Length");
        if (value == null) {
            return -1L;
        }
        try {
            // Surrounding spaces are trimmed. A value that does not parse counts as absent (-1).
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * 0 for no body, -1 for a chunked or unknown length.
     */
    public final long reportedContentLength(Response response) {
        if (!promisesBody(response)) {
            return 0L;
        }
        // Chunked wins over Content-Length when both are present.
        if ("chunked".equalsIgnoreCase(Response.header(response, "Transfer-Encoding"))) {
            return -1L;
        }
        return headerContentLength(response);
    }

    /**
     * A body of unknown length lasts until the server closes the connection, which can then
     * serve nothing else.
     */
    public final ReadableSource openResponseBody(Response response) throws IOException {
        if (this.state != 4) {
            throw new IllegalStateException("state: " + this.state);
        }
        this.state = 5;
        // A reply without a body still gets a source, one that is empty at once.
        if (!promisesBody(response)) {
            return new FixedLengthSource(this, 0L);
        }
        if ("chunked".equalsIgnoreCase(Response.header(response, "Transfer-Encoding"))) {
            return new ChunkedSource(this, response.request.url);
        }
        long contentLength = headerContentLength(response);
        if (contentLength != -1L) {
            return new FixedLengthSource(this, contentLength);
        }
        // This body ends only when the connection closes, so no later exchange may use the
        // connection.
        this.connection.noNewExchanges();
        return new UnknownLengthSource(this);
    }

    /**
     * Stops a body's timeout from reaching the connection's streams once that body is done.
     */
    public final void detachTimeout(ForwardingTimeout timeout) {
        Timeout previous = timeout.delegate;
        // The body's timeout now does nothing. The old delegate's deadline and timeout are cleared
        // so they no longer apply to the shared streams.
        timeout.delegate = Timeout.NONE;
        previous.clearDeadline();
        previous.clearTimeout();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
