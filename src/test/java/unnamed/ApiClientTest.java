package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidKeyStoreStub;

/**
 * The app's GraphQL and upload client over its own HTTP client, against a server made here that
 * answers with scripted replies and records what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /** A request as the server saw it. */
    static final class Received {
        String method;
        String path;
        /**
         * Names are stored lower-cased, so lookups don't depend on the case the client sent.
         */
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private HttpServer server;
    /**
     * Each entry is {status, body, delay in ms}, taken in order, one per request. Every request
     * needs a queued reply.
     */
    private final ArrayDeque<Object[]> replies = new ArrayDeque<>();
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private SessionStore store;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStub.register();
        // Port 0 takes any free port. Backlog 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Received request = new Received();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().toString();
            // Only the first value of a repeated header is kept.
            exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before any reply is sent.
            exchange.getRequestBody().transferTo(body);
            request.body = body.toByteArray();
            received.add(request);
            Object[] reply;
            synchronized (replies) {
                reply = replies.poll();
            }
            try {
                // Holds the response back to test the client's read timeouts.
                Thread.sleep((Long) reply[2]);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A fixed length here makes the server send Content-Length rather than chunking.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Points the client at this server through the "server" preference.
        activity.getSharedPreferences("fennovio", Context.MODE_PRIVATE).edit()
                .putString("server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        store = new SessionStore(activity);
        // old-token goes out as the bearer token. refresh-1 is what a refresh must send.
        store.saveSession(new JSONObject().put("accessToken", "old-token").put("refreshToken", "refresh-1"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(int code, String body) {
        reply(code, body, 0L);
    }

    /** Queues a reply that the server starts after delayMillis. */
    private void reply(int code, String body, long delayMillis) {
        synchronized (replies) {
            replies.add(new Object[]{code, body, delayMillis});
        }
    }

    private static JSONObject variables() throws Exception {
        return new JSONObject().put("id", "t1");
    }

    @Test
    public void queryPostsToGraphqlAndReturnsData() throws Exception {
        reply(200, "{\"data\":{\"thread\":{\"id\":\"t1\",\"title\":\"Привет\"}}}");
        JSONObject data = ApiClient.queryGraphql(new ApiClient(store), "query T($id: ID!) { thread(id: $id) { id title } }", variables(), false, null, 0);
        assertEquals("Привет", data.getJSONObject("thread").getString("title"));
        Received request = received.get(0);
        assertEquals("POST", request.method);
        assertEquals("/graphql", request.path);
        assertEquals("Bearer old-token", request.headers.get("authorization"));
        assertEquals("native", request.headers.get("x-istok-client"));
        assertEquals("application/json; charset=utf-8", request.headers.get("content-type"));
        JSONObject sent = new JSONObject(request.text());
        assertEquals("query T($id: ID!) { thread(id: $id) { id title } }", sent.getString("query"));
        assertEquals("t1", sent.getJSONObject("variables").getString("id"));
    }

    @Test
    public void aChatCompletionMayTakeLongerThanTheUsualReadTimeout() throws Exception {
        // the usual limit is 30 s per read; the completion's answer comes after 31 s
        reply(200, "{\"data\":{\"chatCompletion\":{\"threadId\":\"t1\",\"completion\":\"Готово\"}}}", 31000L);
        String query = "mutation ChatCompletion($input: ChatCompletionGqlInput!) {\n    chatCompletion(input: $input) {\n      threadId\n      completion\n    }\n  }";
        JSONObject data = ApiClient.queryGraphql(new ApiClient(store), query, variables(), false, null, 0);
        assertEquals("Готово", data.getJSONObject("chatCompletion").getString("completion"));
    }

    @Test
    public void anIpv6ServerIsNamedInHexGroups() {
        // The URL writes the hex groups upper-case with zeros spelled out. The Host header has
        // them lower-case with the zero run compressed to "::", in brackets, with the port.
        assertEquals("[2001:db8::1]:8443", RequestUrl.parse("https://[2001:DB8:0:0:0:0:0:1]:8443/graphql").hostHeader());
    }

    @Test
    public void graphqlErrorsRaiseApiExceptionWithTheStatusCode() throws Exception {
        // Two errors in a 200 reply: the messages are joined with "; " and the status stays 200.
        reply(200, "{\"errors\":[{\"message\":\"Чат не найден\",\"extensions\":{\"code\":\"NOT_FOUND\"}},{\"message\":\"second\"}]}");
        try {
            ApiClient.queryGraphql(new ApiClient(store), "query { thread { id } }", variables(), false, null, 0);
            fail("no exception");
        } catch (ApiException e) {
            assertEquals(200, e.code);
            assertEquals("Чат не найден; second", e.getMessage());
        }
        // A GraphQL error is not retried.
        assertEquals(1, received.size());
    }

    @Test
    public void httpErrorWithoutJsonRaisesApiExceptionWithTheStatusCode() throws Exception {
        reply(502, "Bad Gateway");
        try {
            ApiClient.queryGraphql(new ApiClient(store), "query { me { email } }", variables(), false, null, 0);
            fail("no exception");
        } catch (ApiException e) {
            assertEquals(502, e.code);
            // A body that isn't JSON gives a generic message carrying the status.
            assertEquals("Ошибка сервера (502)", e.getMessage());
        }
    }

    @Test
    public void unauthorizedRefreshesTheTokenOnceAndRetries() throws Exception {
        // Three replies consumed in order: the failed call, the refresh, the retried call.
        reply(401, "{\"errors\":[{\"message\":\"unauthorized\"}]}");
        reply(200, "{\"data\":{\"refresh\":{\"accessToken\":\"new-token\",\"refreshToken\":\"refresh-2\",\"user\":{\"email\":\"a@example.org\"}}}}");
        reply(200, "{\"data\":{\"me\":{\"email\":\"a@example.org\"}}}");
        JSONObject data = ApiClient.queryGraphql(new ApiClient(store), "query { me { email } }", variables(), false, null, 0);
        assertEquals("a@example.org", data.getJSONObject("me").getString("email"));
        assertEquals(3, received.size());
        // The refresh carries no bearer token and sends the stored refresh token.
        Received refresh = received.get(1);
        assertFalse(refresh.headers.containsKey("authorization"));
        JSONObject sent = new JSONObject(refresh.text());
        assertTrue(sent.getString("query").contains("refresh(refreshToken: $refreshToken)"));
        assertEquals("refresh-1", sent.getJSONObject("variables").getString("refreshToken"));
        assertEquals("Bearer new-token", received.get(2).headers.get("authorization"));
        assertEquals("new-token", store.getAccessToken());
    }

    @Test
    public void stillUnauthorizedAfterTheRefreshEndsTheSession() throws Exception {
        // An empty JSON body with 401 is enough to trigger the refresh.
        reply(401, "{}");
        reply(200, "{\"data\":{\"refresh\":{\"accessToken\":\"new-token\",\"refreshToken\":\"refresh-2\"}}}");
        // An UNAUTHENTICATED code inside a 200 reply is reported as 401.
        reply(200, "{\"errors\":[{\"message\":\"expired\",\"extensions\":{\"code\":\"UNAUTHENTICATED\"}}]}");
        try {
            ApiClient.queryGraphql(new ApiClient(store), "query { me { email } }", variables(), false, null, 0);
            fail("no exception");
        } catch (ApiException e) {
            assertEquals(401, e.code);
        }
        // One refresh only, then the session is gone.
        assertEquals(3, received.size());
        // When the session ends, the stored access token reads as an empty string.
        assertEquals("", store.getAccessToken());
    }

    @Test
    public void uploadSendsTheFieldsAndTheFileAsOneMultipartForm() throws Exception {
        reply(200, "{\"url\":\"/files/9\"}");
        byte[] image = new byte[70000];
        for (int i = 0; i < image.length; i++) {
            // A non-constant byte pattern, so a shifted or truncated copy of the file fails the
            // comparison.
            image[i] = (byte) (i * 31);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("threadId", "t1");
        JSONObject result = new ApiClient(store).uploadMultipart("/chat-media/upload", "file", image, "фото.png", "image/png", fields, true);
        assertEquals("/files/9", result.getString("url"));

        Received request = received.get(0);
        assertEquals("POST", request.method);
        assertEquals("/chat-media/upload", request.path);
        assertEquals("Bearer old-token", request.headers.get("authorization"));
        String contentType = request.headers.get("content-type");
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        String boundary = contentType.substring("multipart/form-data; boundary=".length());
        // The form is sent with a fixed length equal to the bytes received, not chunked.
        assertEquals(String.valueOf(request.body.length), request.headers.get("content-length"));

        // Each part carries its own Content-Length (2 for "t1"). The filename goes out as raw
        // UTF-8.
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"threadId\"\r\n"
                + "Content-Length: 2\r\n\r\n"
                + "t1\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"фото.png\"\r\n"
                + "Content-Type: image/png\r\n"
                + "Content-Length: 70000\r\n\r\n";
        String tail = "\r\n--" + boundary + "--\r\n";
        byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
        byte[] tailBytes = tail.getBytes(StandardCharsets.UTF_8);
        // The exact length check rules out any extra bytes between or after the parts.
        assertEquals(headBytes.length + image.length + tailBytes.length, request.body.length);
        byte[] body = request.body;
        assertArrayEquals(headBytes, Arrays.copyOfRange(body, 0, headBytes.length));
        assertArrayEquals(image, Arrays.copyOfRange(body, headBytes.length, headBytes.length + image.length));
        assertArrayEquals(tailBytes, Arrays.copyOfRange(body, body.length - tailBytes.length, body.length));
    }
}
