/*
 * Keeps one live GraphQL WebSocket to the API for the activity and rebuilds it on each connect.
 * Each connect or disconnect increments attemptCount. Connect passes the new count as the
 * generation to ResultAction and MessageRowBuilder. Incoming messages go through a Callback of
 * kind 6 into a fresh StreamEventBuffer, which batches completion deltas and flushes them through
 * the activity. connect closes the previous socket and buffer before opening new ones. disconnect
 * does the same teardown without reconnecting.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.ProtocolException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class LiveSession {
    public final MainActivity activity;
    public StreamEventBuffer eventBuffer;
    public Request socketSession;
    public String sessionId;
    public int attemptCount;
    public boolean connecting;
    public final RepeatingRunnable reconnectRunnable;

    public LiveSession(MainActivity activity) {
        this.activity = activity;
        this.sessionId = UUID.randomUUID().toString();
        // Posted to mainHandler at the end of each connect and removed on disconnect.
        this.reconnectRunnable = new RepeatingRunnable(3, this);
    }

    public final boolean hasNotificationPermission() {
        // Before API 33 posting notifications needs no runtime permission, so the check passes
        // without asking.
        return Build.VERSION.SDK_INT < 33
                || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public final void connect() {
        // An account known to be unverified never connects.
        if (ChatUtilsKt.areEqual(activity.getSession().isAccountVerified(), false)) {
            return;
        }
        // When verification is unknown, a loaded profile with emailVerified false also blocks the
        // connection; with no profile loaded the connect goes ahead.
        if (!ChatUtilsKt.areEqual(activity.getSession().isAccountVerified(), true)) {
            JSONObject user = activity.profile;
            if (user != null && !user.optBoolean("emailVerified")) {
                return;
            }
        }
        // The previous session is marked closed and its socket closed with the normal closure code
        // 1000 before a new one is made.
        Request previous = socketSession;
        if (previous != null) {
            ((AtomicBoolean) previous.closed).set(true);
            WebSocketImpl previousSocket = (WebSocketImpl) previous.webSocket;
            if (previousSocket != null) {
                previousSocket.close(1000, "Background");
            }
            previous.webSocket = null;
        }
        StreamEventBuffer timer = eventBuffer;
        if (timer != null) {
            timer.close();
        }
        // The new count is the generation for this connection's callbacks, so ones built by an
        // earlier connect carry a smaller number.
        int generation = attemptCount + 1;
        attemptCount = generation;
        StreamEventBuffer buffer = new StreamEventBuffer(new CallbackHandler(activity, 18), new CallbackHandler(activity, 19), new ResultAction(activity, generation, this));
        eventBuffer = buffer;
        // Kind 6 reaches Callback's stream-event branch, which feeds frames into this buffer.
        Callback feed = new Callback(6, buffer);
        MessageRowBuilder listener = new MessageRowBuilder(activity, generation, this);
        ApiClient api = activity.getApi();
        Request connection = new Request(api, activity.getSession(), feed, listener);
        String baseUrl = (String) api.storage;
        // Swap the first "https://" for "wss://"
        int schemeStart = StringUtils.indexOf(0, baseUrl, "https://", false);
        if (schemeStart >= 0) {
            int schemeEnd = 8 + schemeStart;
            // Guards against the end index overflowing int when the match is near
            // Integer.MAX_VALUE.
            if (schemeEnd < schemeStart) {
                KeyedTask.throwIndexOutOfBoundsRange("End index (", schemeEnd, ") is less than start index (", schemeStart);
                return;
            }
            baseUrl = new StringBuilder().append(baseUrl, 0, schemeStart).append((CharSequence) "wss://")
                    .append(baseUrl, schemeEnd, baseUrl.length()).toString();
        }
        String url = baseUrl + "/graphql";
        HttpClient httpClient = (HttpClient) api.delegate;
        RequestBuilder builder = new RequestBuilder();
        builder.url(url);
        builder.header("Sec-WebSocket-Protocol", "graphql-transport-ws");
        Request request = builder.build();
        WebSocketImpl webSocketImpl = new WebSocketImpl(TaskRunner.shared, request, connection, new Random(), 0L, httpClient.pingIntervalMillis);
        // A caller-set extensions header is rejected through fail instead of opening the socket,
        // because the upgrade below sets that header itself.
        if (((Headers) request.headers).get("Sec-WebSocket-Extensions") != null) {
            webSocketImpl.fail(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"));
        } else {
            HttpClientBuilder clientBuilder = httpClient.newBuilder();
            // The upgrade uses a copy of the API client with its own event listener factory,
            // leaving the shared client unchanged.
            clientBuilder.eventListenerFactory = new KeyedTask(18);
            List defaultProtocols = WebSocketImpl.defaultProtocols;
            // The default protocol list is copied and then checked: it needs h2_prior_knowledge or
            // http/1.1, h2_prior_knowledge must stand alone, and http/1.0 and null are refused.
            List protocols = new ArrayList(defaultProtocols);
            Protocol protocol = Protocol.H2_PRIOR_KNOWLEDGE;
            if (!protocols.contains(protocol) && !protocols.contains(Protocol.HTTP_1_1)) {
                KeyedTask.throwArgumentWithText("protocols must contain h2_prior_knowledge or http/1.1: ", protocols);
                return;
            }
            if (protocols.contains(protocol) && protocols.size() > 1) {
                KeyedTask.throwArgumentWithText("protocols containing h2_prior_knowledge cannot use other protocols: ", protocols);
                return;
            }
            if (protocols.contains(Protocol.HTTP_1_0)) {
                KeyedTask.throwArgumentWithText("protocols must not contain http/1.0: ", protocols);
                return;
            }
            if (protocols.contains(null)) {
                KeyedTask.throwArgumentMessage("protocols must not contain null");
                return;
            }
            protocols.remove(Protocol.SPDY_3);
            // A protocol list that differs from the client's drops the cache on the copied
            // builder.
            if (!protocols.equals(clientBuilder.protocols)) {
                clientBuilder.cache = null;
            }
            clientBuilder.protocols = Collections.unmodifiableList(protocols);
            HttpClient upgradeClient = new HttpClient(clientBuilder);
            RequestBuilder builder2 = request.newBuilder();
            // Standard WebSocket upgrade headers: version 13, the generated key, and
            // permessage-deflate offered as the only extension.
            builder2.header("Upgrade", "websocket");
            builder2.header("Connection", "Upgrade");
            builder2.header("Sec-WebSocket-Key", webSocketImpl.key);
            builder2.header("Sec-WebSocket-Version", "13");
            builder2.header("Sec-WebSocket-Extensions", "permessage-deflate");
            request = builder2.build();
            HttpCall call = new HttpCall(upgradeClient, request, true);
            webSocketImpl.call = call;
            MappedCollection responseCallback = new MappedCollection(webSocketImpl, request, 7, false);
            // The call can be enqueued only once; it goes on the dispatcher's ready queue under
            // its lock, and promoteCalls then starts it.
            if (call.executed.compareAndSet(false, true)) {
                call.timeout = Platform.instance.createTimeout();
                RequestDispatcher dispatcher = upgradeClient.dispatcher;
                QueuedCall asyncCall = new QueuedCall(call, responseCallback);
                synchronized (dispatcher) {
                    ((ArrayDeque) dispatcher.readyAsyncCalls).add(asyncCall);
                }
                dispatcher.promoteCalls();
            } else {
                KeyedTask.throwState("Already Executed");
                return;
            }
        }
        // The session is stored only after the upgrade call is queued, so disconnect can close
        // this socket later.
        connection.webSocket = webSocketImpl;
        socketSession = connection;
        // Removing before posting leaves at most one copy of the runnable queued from here.
        activity.mainHandler.removeCallbacks(reconnectRunnable);
        activity.mainHandler.post(reconnectRunnable);
    }

    public final void disconnect() {
        // Bumped so the count no longer matches the generation handed to the previous connection's
        // callbacks.
        attemptCount += 1;
        StreamEventBuffer timer = eventBuffer;
        if (timer != null) {
            timer.close();
        }
        eventBuffer = null;
        activity.mainHandler.removeCallbacks(reconnectRunnable);
        Request previous = socketSession;
        if (previous != null) {
            ((AtomicBoolean) previous.closed).set(true);
            WebSocketImpl previousSocket = (WebSocketImpl) previous.webSocket;
            if (previousSocket != null) {
                previousSocket.close(1000, "Background");
            }
            previous.webSocket = null;
        }
        socketSession = null;
    }
}
