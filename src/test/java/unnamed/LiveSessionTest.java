package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.fennovio.MainActivity;

/**
 * The live session (LiveSession, the session Request, WebSocketImpl) against a websocket server made
 * here: it speaks graphql-transport-ws over permessage-deflate, compressing with the JDK.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
    private ServerSocket server;
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    /**
     * nowrap = true gives raw deflate with no zlib header, as permessage-deflate requires. One
     * instance serves every message, so the compression window carries over between them.
     */
    private final Inflater inflater = new Inflater(true);
    private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // Port 0, a backlog of 5, loopback only. The 10 s timeout makes accept fail rather than
        // hang.
        this.server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        this.server.setSoTimeout(10000);
        this.activity = Robolectric.buildActivity(MainActivity.class).get();
        this.activity.getSharedPreferences("fennovio", 0).edit().putString("server", "http://127.0.0.1:" + this.server.getLocalPort()).commit();
        this.activity.session = new SessionStore(this.activity);
        // token-1 is the token connection_init must carry.
        this.activity.session.sessionData = new JSONObject().put("accessToken", "token-1");
        this.activity.api = new ApiClient(this.activity.session);
    }

    @After
    public void stop() throws IOException {
        this.activity.liveSession.disconnect();
        if (this.socket != null) {
            this.socket.close();
        }
        this.server.close();
    }

    /** Takes the next connection and its upgrade request; returns its headers (lower-case names). */
    private Map<String, String> acceptUpgrade() throws IOException {
        this.socket = this.server.accept();
        this.socket.setSoTimeout(10000);
        this.in = new DataInputStream(this.socket.getInputStream());
        this.out = this.socket.getOutputStream();
        Map<String, String> headers = new HashMap<>();
        headers.put("request-line", line());
        // Headers run until the blank line. A repeated name keeps its last value.
        for (String line = line(); !line.isEmpty(); line = line()) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private String line() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads one byte at a time, so no frame bytes after the handshake are consumed here.
        for (int b = this.in.read(); b != '\n'; b = this.in.read()) {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private void switchProtocols(String accept) throws IOException {
        this.out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
                + "\r\nSec-WebSocket-Protocol: graphql-transport-ws\r\nSec-WebSocket-Extensions: permessage-deflate\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        this.out.flush();
    }

    private static String accept(String key) throws Exception {
        // The accept value is Base64 of SHA-1 over the key followed by the fixed GUID.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sha1);
    }

    /** One client frame: {opcode, payload (unmasked, inflated)}. The client must mask every frame. */
    private Object[] readFrame() throws Exception {
        int b0 = this.in.readUnsignedByte();
        int b1 = this.in.readUnsignedByte();
        // Bit 7 of the second byte is the mask flag.
        assertTrue("client frames are masked", (b1 & 128) != 0);
        // 126 means a 16-bit length follows; 127 means a 64-bit one.
        long length = b1 & 127;
        if (length == 126) {
            length = this.in.readUnsignedShort();
        } else if (length == 127) {
            length = this.in.readLong();
        }
        byte[] key = new byte[4];
        this.in.readFully(key);
        byte[] payload = new byte[(int) length];
        this.in.readFully(payload);
        for (int i = 0; i < payload.length; i++) {
            // Unmasks by XOR with the 4-byte key, repeating every 4 bytes.
            payload[i] ^= key[i % 4];
        }
        // RSV1 (0x40) marks a compressed message.
        if ((b0 & 64) != 0) {
            byte[] input = new byte[payload.length + 4];
            System.arraycopy(payload, 0, input, 0, payload.length);
            // Puts back the 00 00 FF FF tail that the sender strips.
            System.arraycopy(new byte[]{0, 0, -1, -1}, 0, input, payload.length, 4);
            this.inflater.setInput(input);
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            while (!this.inflater.needsInput()) {
                inflated.write(chunk, 0, this.inflater.inflate(chunk));
            }
            payload = inflated.toByteArray();
        }
        // The opcode is the low 4 bits: 1 is text, 8 is close, 9 is ping, 10 is pong.
        return new Object[]{b0 & 15, payload};
    }

    private JSONObject readMessage() throws Exception {
        Object[] frame = readFrame();
        assertEquals(1, frame[0]);
        return new JSONObject(new String((byte[]) frame[1], StandardCharsets.UTF_8));
    }

    /** A server text message, compressed (RSV1), unmasked. */
    private void send(String text) throws IOException {
        this.deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // SYNC_FLUSH ends the output with 00 00 FF FF. The loop runs until deflate returns 0.
        while ((n = this.deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH)) > 0) {
            deflated.write(chunk, 0, n);
        }
        byte[] payload = deflated.toByteArray();
        // 0xc1 is FIN + RSV1 + text. length - 4 drops the 00 00 FF FF tail. Server frames are not
        // masked.
        writeFrame(0xc1, payload, payload.length - 4);
    }

    private void writeFrame(int b0, byte[] payload, int length) throws IOException {
        this.out.write(b0);
        // Handles lengths up to 65535 only: one byte below 126, otherwise 126 followed by 16 bits.
        if (length < 126) {
            this.out.write(length);
        } else {
            this.out.write(126);
            this.out.write(length >> 8);
            this.out.write(length);
        }
        this.out.write(payload, 0, length);
        this.out.flush();
    }

    private static String streamed(String delta, String reasoning) {
        // The deltas go in unescaped, so they must not contain quotes or backslashes.
        return "{\"id\":\"1\",\"type\":\"next\",\"payload\":{\"data\":{\"chatThreadUserEvents\":{\"kind\":\"COMPLETION_STREAM\",\"threadId\":\"t1\",\"title\":null,"
                + "\"completionStream\":{\"assistantInsertAtIndex\":1,\"phase\":\"answer\",\"toolName\":null,\"contentDelta\":\"" + delta
                + "\",\"contentSnapshot\":null,\"reasoningDelta\":\"" + reasoning + "\",\"done\":false}}}}}";
    }

    private void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Advances the main looper's clock by 50 ms. The sleep gives the socket thread time to
            // deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void sessionSignsInSubscribesStreamsAndCloses() throws Exception {
        this.activity.liveSession.connect();
        Map<String, String> upgrade = acceptUpgrade();
        assertEquals("GET /graphql HTTP/1.1", upgrade.get("request-line"));
        assertEquals("websocket", upgrade.get("upgrade"));
        assertEquals("graphql-transport-ws", upgrade.get("sec-websocket-protocol"));
        assertEquals("permessage-deflate", upgrade.get("sec-websocket-extensions"));
        switchProtocols(accept(upgrade.get("sec-websocket-key")));

        JSONObject init = readMessage();
        assertEquals("connection_init", init.getString("type"));
        assertEquals("token-1", init.getJSONObject("payload").getString("accessToken"));
        send("{\"type\":\"connection_ack\"}");
        JSONObject subscribe = readMessage();
        assertEquals("subscribe", subscribe.getString("type"));
        assertTrue(subscribe.getJSONObject("payload").getString("query").contains("chatThreadUserEvents"));

        // Two deltas reach the chat's live answer and reasoning through the event buffer.
        send(streamed("Hel", "th"));
        send(streamed("lo", "ink"));
        // The answer deltas join to "Hello" in pendingRequests; the reasoning deltas join to
        // "think" in streamingTexts.
        idleUntil(() -> "Hello".equals(this.activity.pendingRequests.get("t1")));
        assertEquals("think", this.activity.streamingTexts.get("t1"));

        // A session that was given up passes nothing on: the late delta never reaches the buffer,
        // though the socket still answers pings (the pong shows the delta was read).
        Request session = this.activity.liveSession.socketSession;
        // Marks the session given up without closing its socket.
        session.closed.set(true);
        send(streamed("!", ""));
        // 0x89 is FIN + ping, with payload "p".
        writeFrame(0x89, new byte[]{'p'}, 1);
        Object[] pong = readFrame();
        // The pong echoes the ping's payload.
        assertEquals(10, pong[0]);
        assertEquals("p", new String((byte[]) pong[1], StandardCharsets.UTF_8));
        assertTrue(this.activity.liveSession.eventBuffer.pending.isEmpty());

        // Leaving closes with 1000; our answering close ends the connection.
        this.activity.liveSession.disconnect();
        Object[] close = readFrame();
        assertEquals(8, close[0]);
        byte[] payload = (byte[]) close[1];
        // The close code is the first two bytes, big-endian; the reason text follows.
        assertEquals(1000, (payload[0] & 255) << 8 | payload[1] & 255);
        assertEquals("Background", new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8));
        // A close frame with code 3 * 256 + 232 = 1000.
        writeFrame(0x88, new byte[]{3, (byte) 232}, 2);
        // -1 shows the client has closed the TCP connection.
        assertEquals(-1, this.in.read());
        // The text received before the close stays.
        assertEquals("Hello", this.activity.pendingRequests.get("t1"));
    }

    @Test
    public void wrongAcceptKeyFailsTheSocketAndReconnectsLater() throws Exception {
        this.activity.liveSession.connect();
        String firstKey = acceptUpgrade().get("sec-websocket-key");
        // Computed from another string, so it can't match the client's key.
        switchProtocols(accept("not the key"));
        // Nothing is sent on a socket whose handshake failed; the connection is dropped.
        assertEquals(-1, this.in.read());
        Request session = this.activity.liveSession.socketSession;
        idleUntil(() -> session.closed.get());
        // The close listener opens a new session 4 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        Map<String, String> again = acceptUpgrade();
        // Each handshake sends a fresh key.
        assertNotEquals(firstKey, again.get("sec-websocket-key"));
        assertNotEquals(session, this.activity.liveSession.socketSession);
    }
}
