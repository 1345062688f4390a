package unnamed;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The client websocket. LiveSession sends the upgrade request (with key as Sec-WebSocket-Key) on
 * call; the 101 answer comes to onUpgrade, which checks it, agrees on permessage-deflate, hands
 * the socket to the listener and then reads frames on that thread until the peer closes.
 */
public final class WebSocketImpl extends WebSocketConnection {
    // The upgrade runs over HTTP/1.1 only.
    public static final List defaultProtocols = Collections.singletonList(Protocol.HTTP_1_1);
    // RFC 6455: Sec-WebSocket-Accept is base64(SHA-1(key + this GUID)).
    public static final String ACCEPT_MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    public final Request originalRequest;
    public final String key;
    public HttpCall call;

    public WebSocketImpl(TaskRunner taskRunner, Request request, Request listener, Random random, long minimumDeflateSize, long pingIntervalMillis) {
        super(taskRunner, listener, random, minimumDeflateSize, pingIntervalMillis);
        this.originalRequest = request;
        // The key is 16 random bytes, base64.
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        // 16 bytes give a 24-character base64 key.
        this.key = ByteString.of(nonce).base64();
    }

    @Override
    public final void cancel() {
        HttpCall call = this.call;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * The upgrade's response. A response that is not a proper 101 for our key fails the socket;
     * an extension answer we cannot honour closes it with 1010.
     */
    public final void onUpgrade(Response response) {
        Exchange exchange = response.exchange;
        StreamPair streams;
        try {
            checkUpgradeSuccess(response, exchange);
            // Streams are taken only after every check has passed.
            streams = exchange.newWebSocketStreams();
        } catch (IOException e) {
            // The exchange is given up; its connection, in no known state, is closed as the call
            // lets it go.
            if (exchange != null) {
                // No further exchange may use this connection.
                exchange.connection.noNewExchanges();
                exchange.finishExchange(true, true, null);
            }
            fail(e);
            HttpCall.closeQuietly(response);
            return;
        }
        WebSocketExtensions extensions = WebSocketExtensions.parse(response.headers);
        this.extensions = extensions;
        // The close is only queued here. initReaderAndWriter sends it, because the queue is not
        // empty.
        if (!extensions.isAcceptable()) {
            synchronized (this) {
                // Nothing but the close goes out on a socket we cannot speak.
                this.messageQueue.clear();
                close(1010, "unexpected Sec-WebSocket-Extensions in response header");
            }
        }
        try {
            initReaderAndWriter("HttpClient WebSocket " + this.originalRequest.url, streams);
            // Called once the writer exists, so anything the listener sends can go out at once.
            this.listener.onOpen(this, response);
            // Blocks this thread until the peer closes or the socket fails.
            loopReader();
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * A switch to the websocket protocol: 101, Connection: Upgrade, Upgrade: websocket, and the
     * accept value computed from our key.
     */
    public final void checkUpgradeSuccess(Response response, Exchange exchange) throws IOException {
        if (response.code != 101) {
            throw new ProtocolException("Expected HTTP 101 response but was '" + response.code + " " + response.message + "'");
        }
        String connection = Response.header(response, "Connection");
        if (!"Upgrade".equalsIgnoreCase(connection)) {
            throw new ProtocolException("Expected 'Connection' header value 'Upgrade' but was '" + connection + "'");
        }
        String upgrade = Response.header(response, "Upgrade");
        if (!"websocket".equalsIgnoreCase(upgrade)) {
            throw new ProtocolException("Expected 'Upgrade' header value 'websocket' but was '" + upgrade + "'");
        }
        String accept = Response.header(response, "Sec-WebSocket-Accept");
        String expected = ByteString.encodeUtf8(this.key + ACCEPT_MAGIC).sha1().base64();
        // An exact, case-sensitive match, unlike the two header checks above.
        if (!expected.equals(accept)) {
            throw new ProtocolException("Expected 'Sec-WebSocket-Accept' header value '" + expected + "' but was '" + accept + "'");
        }
        // Checked last, so a bad status or bad headers are reported first.
        if (exchange == null) {
            throw new ProtocolException("Web Socket exchange missing: bad interceptor?");
        }
    }
}
