package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Serves two roles picked by kind. Kind 0 (RequestBuilder constructor) is an HTTP request: url,
 * method, headers, body and the tag map, all fixed at build time. Kind 1 is the live GraphQL
 * websocket session that LiveSession builds as new Request(api, session, feed, listener); its
 * constructor and fields belong to the websocket code and go below the kind-0 members.
 */
public final class Request {
    public final int kind;
    public final RequestUrl url;
    public final String method;
    public final Headers headers;
    // The request body, or null for none.
    public final ChatLayouts body;
    // Tags by class; Object.class holds the tag ApiClient sets, which SearchPanel matches.
    public final Map tags;

    public Request(RequestBuilder builder) {
        this.kind = 0;
        RequestUrl url = builder.url;
        // A builder without a url cannot build a request.
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        this.url = url;
        this.method = builder.method;
        this.headers = builder.headerBuilder.build();
        this.body = builder.body;
        Map tags = builder.tags;
        // The builder's map is copied, so later changes to the builder do not reach this request.
        this.tags = tags.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap(tags));
    }

    public String header(String name) {
        return this.headers.get(name);
    }

    public RequestBuilder newBuilder() {
        return new RequestBuilder(this);
    }

    // Kind 1, the live session: constructor and fields are added here by the websocket code.

    // The subscription: every field the chat screen reads of an event; a thread carries the same
    // fields as the chatThread query, messages included.
    public static final String SUBSCRIPTION = "subscription ChatThreadUserEvents {\n  chatThreadUserEvents {\n    kind\n    threadId\n    title\n    error\n    thread {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n      messages {\n        id\n        usage { id kind threadId status startedAt durationMs points operations { id kind model provider startedAt durationMs points status promptTokens completionTokens estimated pricing } }\n        role\n        content\n        reasoningContent\n        model\n        parts { type text url shareUrl mimeType language action }\n        webSearchSources { title url }\n        toolCalls { id name arguments }\n        toolCallId\n      }\n    }\n    completionStream { assistantInsertAtIndex phase toolName toolCallId contentDelta contentSnapshot reasoningDelta done model }\n    toolExecution { executionId name arguments }\n  }\n}";
    // The id of our one subscription on the socket.
    public static final String SUBSCRIPTION_ID = "1";

    public ApiClient api;
    public SessionStore session;
    public Function1 feed;
    public Task listener;
    // Set when the session is given up (replaced, or its socket closed or failed): from then on
    // nothing it receives is passed on.
    public AtomicBoolean closed;
    public volatile WebSocketImpl webSocket;
    // The access token sent in connection_init, refreshed when the server refuses it.
    public volatile String sentToken;

    public Request(ApiClient api, SessionStore session, Function1 feed, Task listener) {
        this.kind = 1;
        // Kind 1 has no HTTP fields. header dereferences headers, so on this kind it throws
        // NullPointerException.
        this.url = null;
        this.method = null;
        this.headers = null;
        this.body = null;
        this.tags = Collections.emptyMap();
        this.api = api;
        this.session = session;
        this.feed = feed;
        this.listener = listener;
        // A new session starts open; closed only ever goes from false to true.
        this.closed = new AtomicBoolean();
    }

    /**
     * graphql-transport-ws starts with connection_init carrying the access token.
     */
    public final void onOpen(WebSocketConnection socket, Response response) {
        try {
            String token = this.session.getAccessToken();
            // Kept before sending so that a refused token can be passed back to
            // refreshTokenIfNeeded in onClosing.
            this.sentToken = token;
            socket.send(new JSONObject().put("type", "connection_init").put("payload", new JSONObject().put("accessToken", token)).toString());
        } catch (Throwable thrown) {
            // org.json throws the checked JSONException, which is rethrown as it is instead of
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * connection_ack: subscribe. next: its payload's data ({chatThreadUserEvents: {...}}) goes to
     * the feed. ping: pong. error or complete: the subscription is over, and so is the socket (the
     * close listener starts a new one). Anything after the session was closed is ignored.
     */
    public final void onMessage(WebSocketConnection socket, String text) {
        if (this.closed.get()) {
            return;
        }
        try {
            JSONObject message = new JSONObject(text);
            switch (message.optString("type")) {
                case "connection_ack":
                    socket.send(new JSONObject().put("id", SUBSCRIPTION_ID).put("type", "subscribe").put("payload", new JSONObject().put("query", SUBSCRIPTION)).toString());
                    return;
                case "next": {
                    JSONObject payload = message.optJSONObject("payload");
                    JSONObject data = payload != null ? payload.optJSONObject("data") : null;
                    // Only data for our subscription id reaches the feed. A next without payload
                    // or data, or with another id, is dropped.
                    if (data != null && SUBSCRIPTION_ID.equals(message.optString("id"))) {
                        this.feed.invoke(data);
                    }
                    return;
                }
                case "ping": {
                    JSONObject pong = new JSONObject().put("type", "pong");
                    // The pong echoes the ping's payload when there is one and has none otherwise.
                    if (message.has("payload")) {
                        pong.put("payload", message.get("payload"));
                    }
                    socket.send(pong.toString());
                    return;
                }
                case "error":
                case "complete":
                    // 1000 is the normal-closure code. The reconnect itself is left to the close
                    // listener.
                    socket.close(1000, null);
                    return;
                default:
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The server closes: answer its close. 4401/4403 refuse the token; it is refreshed first, so
     * the next session can sign in.
     */
    public final void onClosing(WebSocketConnection socket, int code, String reason) {
        // The close is answered first, so the token refresh below does not delay the reply.
        socket.close(1000, null);
        // A session already given up does not refresh, since its replacement handles sign-in.
        if ((code == 4401 || code == 4403) && !this.closed.get()) {
            try {
                this.api.refreshTokenIfNeeded(this.sentToken);
            } catch (Exception ignored) {
                // The reconnect tries again; a session the refresh ended stays signed out.
            }
        }
        // Runs whether or not the refresh succeeded, so the listener still learns of the end.
        ended();
    }

    public final void onClosed(WebSocketConnection socket, int code, String reason) {
        // Usually follows onClosing for the same socket. The second call to ended does nothing.
        ended();
    }

    public final void onFailure(WebSocketConnection socket, Exception e) {
        // A failure may come without any close callback, so it also ends the session.
        ended();
    }

    /**
     * The first end of a session that was not given up tells the listener, once.
     */
    public final void ended() {
        // compareAndSet lets exactly one caller win across threads. A session already marked
        // closed, such as a replaced one, never notifies.
        if (this.closed.compareAndSet(false, true)) {
            this.listener.invoke();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable leaves unchanged. Callers
        // write throw sneakyThrow(...) only so the compiler sees the path end.
        throw (T) thrown;
    }
}
