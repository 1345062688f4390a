// Stand-in (stubs/, tests only) for the app's server: transport, routes, live websocket, test API.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.FutureCallback;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (stubs/) for the app's server, which can't be had here: HTTP or HTTPS (a self-signed
 * certificate made at start) on 127.0.0.1, through Jetty. It serves POST /graphql, the live
 * graphql-transport-ws websocket at /graphql, uploads (/chat-media/upload, /speech/transcribe),
 * downloads of files and media (/chat-media/ID/NAME) and of the update APK
 * (/downloads/app.apk), and the pages its links lead to (/social/authorize, /verify-email,
 * /reset-password, /search), plus GET /v1/models for API keys. Backend holds the state.
 *
 * Tests: StubServer server = StubServer.start(true); server.url() is the base URL;
 * server.createUser(email, password, true) gives {accessToken, refreshToken, user};
 * server.mailCodes(email) lists the codes the mail service "sent"; server.stop() at the end.
 * An HTTPS stand-in makes the JVM's default trust its certificate as it starts (installTrust),
 * before any TLS client of the test has worked out (and cached) that trust.
 * Console: StubServer.main [--http] [--port=N].
 */
public final class StubServer {
    private static final ScheduledExecutorService TIMERS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-server-timers");
        t.setDaemon(true);
        return t;
    });
    private static final long MAX_UPLOAD = 25L * 1024 * 1024;
    private static final char[] PASSWORD = "stubstub".toCharArray();
    private static final int CHUNK = 16 * 1024;

    private final Server server;
    private final Backend backend = new Backend();
    private final Map<Integer, byte[]> apks = new HashMap<>();
    private final String url;
    private X509Certificate certificate;

    private StubServer(boolean https, int port) throws Exception {
        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setDaemon(true);
        pool.setName("stub-server");
        server = new Server(pool);
        HttpConfiguration config = new HttpConfiguration();
        ServerConnector connector;
        if (https) {
            // no SNI checks: the app connects to an IP address, which SNI can't carry
            config.addCustomizer(new SecureRequestCustomizer(false, false, -1, false));
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            // Under Robolectric, Conscrypt heads the providers and the JDK's own TLS can't start
            // there (its EC groups fail on Conscrypt's parameters), so Conscrypt serves TLS then.
            SSLContext context = SSLContext.getInstance("TLS", java.security.Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
            KeyStore store = keyStore();
            certificate = (X509Certificate) store.getCertificate("stub-server");
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            // the server asks for no client certificates; a trust manager of its own keeps the
            // JVM's default trust from being worked out (and cached) before installTrust
            context.init(keys.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException("no client certificates");
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException("not a client");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ssl.setSslContext(context);
            installTrust();
            connector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(config));
        } else {
            connector = new ServerConnector(server, new HttpConnectionFactory(config));
        }
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        WebSocketUpgradeHandler ws = WebSocketUpgradeHandler.from(server, container -> {
            container.setIdleTimeout(Duration.ofMinutes(10));
            container.setMaxTextMessageSize(16 << 20);
            container.addMapping("/graphql", (request, response, callback) -> {
                if (!request.hasSubProtocol("graphql-transport-ws")) {
                    Response.writeError(request, response, callback, 400, "graphql-transport-ws subprotocol required");
                    return null;
                }
                response.setAcceptedSubProtocol("graphql-transport-ws");
                return new LiveSocket(bearer(request.getHeaders().get("Authorization")));
            });
        });
        ws.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) {
                serve(request, response, callback);
                return true;
            }
        });
        server.setHandler(ws);
        server.start();
        url = (https ? "https" : "http") + "://127.0.0.1:" + connector.getLocalPort();
        backend.baseUrl = url;
    }

    /** Starts a stand-in on a free port of 127.0.0.1. */
    public static StubServer start(boolean https) {
        return start(https, 0);
    }

    public static StubServer start(boolean https, int port) {
        try {
            return new StubServer(https, port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        boolean https = true;
        int port = 0;
        for (String a : args) {
            https &= !a.equals("--http");
            port = a.startsWith("--port=") ? Integer.parseInt(a.substring(7)) : port;
        }
        StubServer s = start(https, port);
        System.out.println("Stand-in server at " + s.url() + " (stop with Ctrl-C)");
        Thread.currentThread().join();
    }

    /** The base URL, e.g. https://127.0.0.1:40123; the app's server preference takes it as is. */
    public String url() {
        return url;
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes an account and signs it in: returns {accessToken, refreshToken, expiresIn, user}.
     * An unverified account gets a verification code by "mail".
     */
    public JSONObject createUser(String email, String password, boolean verified) {
        try {
            synchronized (backend) {
                return backend.payload(backend.createUser(email, password, null, verified), null, new Backend.Ctx(null, "test"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a GraphQL operation on the stand-in's state as the holder of token (no HTTP): {data, errors}. */
    public JSONObject graphql(String token, String query, JSONObject variables) {
        return backend.execute(query, variables, new Backend.Ctx(token, "test"));
    }

    /** The codes the mail service sent to an address (verification and reset), oldest first. */
    public List<String> mailCodes(String email) {
        synchronized (backend) {
            return new ArrayList<>(backend.mail.getOrDefault(email.trim().toLowerCase(java.util.Locale.ROOT), List.of()));
        }
    }

    /** The links those mails carried (verify-email?token=..., reset-password?token=...), oldest first. */
    public List<String> mailLinks(String email) {
        synchronized (backend) {
            return new ArrayList<>(backend.mailLinks.getOrDefault(email.trim().toLowerCase(java.util.Locale.ROOT), List.of()));
        }
    }

    /** What the provider's page does when the user agrees; false for an unknown secret. */
    public boolean approveSocialLogin(String secret, String email) {
        try {
            return backend.approveSocial(secret, email, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every access token issued so far stops working, as if its time had run out. */
    public void expireAccessTokens() {
        synchronized (backend) {
            backend.tokens.replaceAll((k, t) -> t.refresh ? t : new Backend.Token(t.userId, t.sessionId, false, 0));
        }
    }

    /** The one-minute waits between verification and reset mails are over, as if the minute had passed. */
    public void endMailCooldowns() {
        synchronized (backend) {
            backend.users.values().forEach(u -> u.remove("_verifySent"));
            backend.resetSent.clear();
        }
    }

    public void setAccessTokenLifetime(long millis) {
        backend.accessTtl = millis;
    }

    /** Pause between streamed pieces of an answer (20 ms by default; 0 streams at once). */
    public void setStreamDelay(long millis) {
        backend.streamDelay = millis;
    }

    /** How long a completion waits for the app's submitToolResult (10 minutes by default). */
    public void setToolWait(long millis) {
        backend.toolWaitMillis = millis;
    }

    /** androidAppUpdate offers this version (above 2 means an update) and /downloads/app.apk carries it. */
    public void offerAppUpdate(int versionCode, String message) {
        backend.updateVersion = versionCode;
        backend.updateMessage = message == null ? "" : message;
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /**
     * Makes this JVM's default trust (javax.net.ssl.trustStore) the stand-in's certificate, so
     * HTTPS clients that use the host's default trust accept it. Returns the trust store file.
     */
    public String installTrust() {
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub-server", certificate);
            File file = File.createTempFile("stub-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return file.getAbsolutePath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server's key store: an EC key with a certificate for 127.0.0.1 and localhost, made by
     * the first stand-in of this JVM and kept in a file that later ones (in any Robolectric
     * sandbox) reuse, so a trust installed once stays good.
     */
    private static synchronized KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("stubs.server.keystore");
        if (path != null && new File(path).isFile()) {
            try (java.io.InputStream in = new java.io.FileInputStream(path)) {
                store.load(in, PASSWORD);
            }
            return store;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1, O=Stand-in server");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86_400_000L), new Date(now + 365L * 86_400_000L), name, pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
        store.load(null, null);
        store.setKeyEntry("stub-server", pair.getPrivate(), PASSWORD, new Certificate[]{cert});
        File file = File.createTempFile("stub-server", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        System.setProperty("stubs.server.keystore", file.getAbsolutePath());
        return store;
    }

    // ---- HTTP ----

    private void serve(Request request, Response response, Callback callback) {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String fileType = null;
        byte[] body;
        try {
            String path = request.getHttpURI().getPath();
            String method = request.getMethod();
            Fields query = Request.extractQueryParameters(request);
            Backend.Ctx ctx = new Backend.Ctx(bearer(request.getHeaders().get("Authorization")), device(request));
            if (path.equals("/graphql") && method.equals("POST")) {
                body = utf8(backend.graphql(new String(bytes(request), StandardCharsets.UTF_8), ctx).toString());
            } else if ((path.equals("/chat-media/upload") || path.equals("/speech/transcribe")) && method.equals("POST")) {
                JSONObject user;
                try {
                    synchronized (backend) {
                        user = backend.user(ctx);
                    }
                } catch (GraphQl.Error e) {
                    user = null;
                }
                byte[] data = bytes(request);
                Map<String, Part> parts = user == null || data.length > MAX_UPLOAD ? Map.of() : multipart(data, request.getHeaders().get("Content-Type"));
                Part file = parts.get(path.equals("/chat-media/upload") ? "file" : "audio");
                if (user == null) {
                    status = 401;
                    body = utf8(Backend.o("message", "unauthorized").toString());
                } else if (data.length > MAX_UPLOAD) {
                    status = 413;
                    body = utf8(Backend.o("message", "Максимум 25 МБ").toString());
                } else if (file == null) {
                    status = 400;
                    body = utf8(Backend.o("message", "Нет файла в запросе").toString());
                } else if (path.equals("/speech/transcribe")) {
                    // the speech stand-in "hears" the recording's length
                    synchronized (backend) {
                        backend.record(user, null, "transcription", "m-voice", 0, 12, 0.05);
                    }
                    body = utf8(Backend.o("text", "Голосовое сообщение, " + (file.data.length + 1023) / 1024 + " КБ").toString());
                } else {
                    Backend.Media m = backend.store(file.filename, file.contentType, user.getString("id"), file.data);
                    JSONObject part = Backend.mediaPart(m);
                    body = utf8(Backend.o("mediaId", m.id, "id", m.id, "url", part.getString("url"), "name", m.name,
                            "mimeType", m.mimeType, "size", m.bytes.length, "kind", part.getString("type")).toString());
                }
            } else if (path.startsWith("/chat-media/") && method.equals("GET")) {
                String[] p = path.split("/");
                Backend.Media m;
                synchronized (backend) {
                    m = p.length > 2 ? backend.media.get(p[2]) : null;
                }
                if (m == null) {
                    status = 404;
                    body = utf8(Backend.o("message", "Файл не найден").toString());
                } else {
                    type = fileType = m.mimeType;
                    body = m.bytes;
                }
            } else if (path.equals("/downloads/app.apk")) {
                type = fileType = "application/vnd.android.package-archive";
                body = apk(backend.updateVersion);
            } else if (path.equals("/social/authorize")) {
                type = "text/html; charset=utf-8";
                boolean ok = backend.approveSocial(query.getValue("secret"), query.getValue("email"), query.getValue("name"));
                status = ok ? 200 : 404;
                body = utf8(page(ok ? "Вход подтверждён. Вернитесь в приложение и нажмите «Продолжить»." : "Вход не найден или отменён."));
            } else if (path.equals("/verify-email")) {
                type = "text/html; charset=utf-8";
                boolean ok = false;
                synchronized (backend) {
                    for (JSONObject u : backend.users.values()) {
                        if (u.optString("_verifyToken").equals(query.getValue("token"))) {
                            backend.markVerified(u);
                            ok = true;
                        }
                    }
                }
                status = ok ? 200 : 404;
                body = utf8(page(ok ? "Email подтверждён." : "Ссылка недействительна."));
            } else if (path.equals("/reset-password")) {
                type = "text/html; charset=utf-8";
                body = utf8(page("Введите код из письма и новый пароль в приложении."));
            } else if (path.equals("/search")) {
                type = "text/html; charset=utf-8";
                body = utf8(page("Результат " + query.getValue("n") + " по запросу «" + query.getValue("q") + "»"));
            } else if (path.equals("/v1/models")) {
                JSONObject user = backend.apiKeyUser(ctx.token);
                if (user == null) {
                    status = 401;
                    body = utf8(Backend.o("message", "unauthorized").toString());
                } else {
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < backend.models.length(); i++) {
                        data.put(Backend.o("id", backend.models.getJSONObject(i).getString("modelId"), "object", "model"));
                    }
                    body = utf8(Backend.o("object", "list", "data", data).toString());
                }
            } else {
                status = 404;
                body = utf8("{\"message\":\"Not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = utf8("{\"message\":\"Внутренняя ошибка сервера\"}");
        }
        response.setStatus(status);
        response.getHeaders().put("Content-Type", type);
        // a file larger than a chunk goes out as a server streams one, chunked; replies and
        // small files have a fixed length
        int at = 0;
        try {
            for (; status == 200 && type.equals(fileType) && body.length - at > CHUNK; at += CHUNK) {
                FutureCallback piece = new FutureCallback();
                response.write(false, ByteBuffer.wrap(body, at, CHUNK), piece);
                piece.get();
            }
        } catch (Exception e) {
            callback.failed(e);
            return;
        }
        response.write(true, ByteBuffer.wrap(body, at, body.length - at), callback);
    }

    private static String page(String text) {
        return "<!doctype html><meta charset=utf-8><title>Stand-in</title><p>" + text.replace("<", "&lt;") + "</p>";
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bytes(Request request) throws Exception {
        ByteBuffer b = Content.Source.asByteBuffer(request);
        byte[] out = new byte[b.remaining()];
        b.get(out);
        return out;
    }

    static String bearer(String header) {
        return header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header;
    }

    private static String device(Request request) {
        String label = request.getHeaders().get("X-Device-Label");
        return label != null ? label : request.getHeaders().get("User-Agent");
    }

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** Reads a multipart/form-data body into its parts by name. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(java.util.Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            at = next;
        }
        return parts;
    }

    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The update APK: the app's package at the offered version, packed by aapt (which the build
     * has); a plain archive with just the manifest when aapt can't be run. It is not signed.
     */
    private synchronized byte[] apk(int versionCode) throws Exception {
        byte[] cached = apks.get(versionCode);
        if (cached != null) {
            return cached;
        }
        String manifest = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"pro.fennovio\""
                + " android:versionCode=\"" + versionCode + "\" android:versionName=\"stub-" + versionCode + "\">"
                + "<uses-sdk android:minSdkVersion=\"24\"/><application android:label=\"AI Chat\"/></manifest>";
        Path dir = Files.createTempDirectory("stub-apk");
        Path manifestFile = dir.resolve("AndroidManifest.xml");
        Path out = dir.resolve("app.apk");
        Files.write(manifestFile, utf8(manifest));
        byte[] apk;
        try {
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifestFile.toString(),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.toString()).redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            apk = p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0 ? Files.readAllBytes(out) : null;
        } catch (Exception e) {
            apk = null;
        }
        if (apk == null) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write(utf8(manifest));
                z.closeEntry();
            }
            apk = zip.toByteArray();
        }
        apks.put(versionCode, apk);
        return apk;
    }

    // ---- the live websocket: graphql-transport-ws ----

    /** One socket: connection_init with the token, then subscriptions to chatThreadUserEvents. */
    public final class LiveSocket implements Session.Listener.AutoDemanding, Backend.Live {
        private final String headerToken;
        private final Map<String, GraphQl.Field> subscriptions = new ConcurrentHashMap<>();
        private Session session;
        private volatile String userId;
        private String token;
        private boolean initialised;

        LiveSocket(String headerToken) {
            this.headerToken = headerToken;
        }

        @Override
        public void onWebSocketOpen(Session session) {
            this.session = session;
            TIMERS.schedule(() -> {
                if (userId == null && session.isOpen()) {
                    session.close(4408, "Connection initialisation timeout", org.eclipse.jetty.websocket.api.Callback.NOOP);
                }
            }, 10, TimeUnit.SECONDS);
        }

        @Override
        public void onWebSocketText(String text) {
            try {
                JSONObject m = new JSONObject(text);
                String id = m.optString("id");
                JSONObject payload = m.optJSONObject("payload");
                switch (m.optString("type")) {
                    case "connection_init": {
                        if (initialised) {
                            close(4429, "Too many initialisation requests");
                            return;
                        }
                        initialised = true;
                        token = headerToken;
                        for (String key : new String[]{"accessToken", "token", "authorization", "Authorization"}) {
                            if (payload != null && !payload.optString(key).isEmpty()) {
                                token = bearer(payload.optString(key));
                            }
                        }
                        try {
                            synchronized (backend) {
                                userId = backend.user(new Backend.Ctx(token, null)).getString("id");
                            }
                        } catch (GraphQl.Error e) {
                            close(4403, "Forbidden");
                            return;
                        }
                        backend.sockets.add(this);
                        write(Backend.o("type", "connection_ack"));
                        return;
                    }
                    case "ping":
                        write(payload == null ? Backend.o("type", "pong") : Backend.o("type", "pong", "payload", payload));
                        return;
                    case "pong":
                        return;
                    case "subscribe": {
                        if (userId == null) {
                            close(4401, "Unauthorized");
                            return;
                        }
                        if (subscriptions.containsKey(id)) {
                            close(4409, "Subscriber for " + id + " already exists");
                            return;
                        }
                        String query = payload == null ? "" : payload.optString("query");
                        JSONObject variables = payload == null ? null : payload.optJSONObject("variables");
                        GraphQl.Operation op;
                        try {
                            op = GraphQl.parse(query);
                        } catch (RuntimeException e) {
                            write(Backend.o("id", id, "type", "error", "payload", new JSONArray().put(Backend.error(e, null))));
                            return;
                        }
                        if (!op.type.equals("subscription")) {
                            // a query or mutation over the socket: one result, then complete
                            new Thread(() -> {
                                try {
                                    write(Backend.o("id", id, "type", "next", "payload", backend.execute(query, variables, new Backend.Ctx(token, "websocket"))));
                                    write(Backend.o("id", id, "type", "complete"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, "stub-ws-operation").start();
                            return;
                        }
                        GraphQl.Field field = op.fields.get(0);
                        if (!field.name.equals("chatThreadUserEvents")) {
                            write(Backend.o("id", id, "type", "error", "payload", new JSONArray().put(Backend.error(
                                    new GraphQl.Error("GRAPHQL_VALIDATION_FAILED", "Cannot subscribe to \"" + field.name + "\""), null))));
                            return;
                        }
                        subscriptions.put(id, field);
                        return;
                    }
                    case "complete":
                        subscriptions.remove(id);
                        return;
                    default:
                        close(4400, "Invalid message type");
                }
            } catch (Exception e) {
                close(4400, "Invalid message");
            }
        }

        @Override
        public void onWebSocketPing(ByteBuffer payload) {
            session.sendPong(payload, org.eclipse.jetty.websocket.api.Callback.NOOP);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason, org.eclipse.jetty.websocket.api.Callback callback) {
            backend.sockets.remove(this);
            callback.succeed();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            backend.sockets.remove(this);
        }

        @Override
        public String userId() {
            return userId;
        }

        /** Sends an event to each subscription, cut to the fields that subscription selects. */
        @Override
        public void send(JSONObject event) {
            for (Map.Entry<String, GraphQl.Field> e : subscriptions.entrySet()) {
                try {
                    JSONObject data = Backend.o(e.getValue().key(), GraphQl.select(event, e.getValue().selections));
                    write(Backend.o("id", e.getKey(), "type", "next", "payload", Backend.o("data", data)));
                } catch (Exception x) {
                    throw new IllegalStateException(x);
                }
            }
        }

        private synchronized void write(JSONObject message) {
            if (session.isOpen()) {
                session.sendText(message.toString(), org.eclipse.jetty.websocket.api.Callback.NOOP);
            }
        }

        private void close(int code, String reason) {
            backend.sockets.remove(this);
            session.close(code, reason, org.eclipse.jetty.websocket.api.Callback.NOOP);
        }
    }
}
