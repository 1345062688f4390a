package unnamed;

import java.net.Proxy;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP client: its settings, fixed at construction, and the dispatcher and connection pool
 * its calls use. Calls are made as new HttpCall(client, request, forWebSocket).
 */
public final class HttpClient {
    /**
     * Shared by every client built from newBuilder(), so those clients share threads and pooled
     * connections.
     */
    public final RequestDispatcher dispatcher;
    public final TypedContainer connectionPool;
    public final List interceptors;
    public final List networkInterceptors;
    public final Object eventListenerFactory;
    public final List protocols;
    public final List connectionSpecs;
    public final CookieStorage cookieJar;
    public final Object cache;
    public final Proxy proxy;
    public final SocketFactory socketFactory;
    /**
     * Not final: sslSocketFactory() fills these on first use, under the client's monitor.
     */
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public final HostnameVerifier hostnameVerifier;
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;
    public final int callTimeout;
    public final int pingIntervalMillis;
    // Routes that failed to connect (TypedContainer kind 7), tried last next time.
    public final TypedContainer routeDatabase;

    public HttpClient(HttpClientBuilder builder) {
        this.dispatcher = builder.dispatcher;
        this.connectionPool = builder.connectionPool;
        // Read-only for users of the client; newBuilder() copies them again before edits.
        this.interceptors = Collections.unmodifiableList(builder.interceptors);
        this.networkInterceptors = Collections.unmodifiableList(builder.networkInterceptors);
        this.eventListenerFactory = builder.eventListenerFactory;
        // Kept as given rather than copied; the builder's defaults are fixed-size lists.
        this.protocols = builder.protocols;
        this.connectionSpecs = builder.connectionSpecs;
        this.cookieJar = builder.cookieJar;
        this.cache = builder.cache;
        this.proxy = builder.proxy;
        this.socketFactory = builder.socketFactory;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.trustManager = builder.trustManager;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.callTimeout = builder.callTimeout;
        this.pingIntervalMillis = builder.pingIntervalMillis;
        this.routeDatabase = builder.routeDatabase;
    }

    public HttpClientBuilder newBuilder() {
        return new HttpClientBuilder(this);
    }

    /**
     * The TLS socket factory, made on first use from the platform's default trust so that plain
     * http clients never load the TLS stack.
     */
    public synchronized SSLSocketFactory sslSocketFactory() {
        // Synchronized, so concurrent first uses build only one factory.
        if (this.sslSocketFactory == null) {
            Platform platform = Platform.instance;
            // A trust manager set on the builder is kept; only a missing one comes from the
            // platform.
            if (this.trustManager == null) {
                this.trustManager = platform.platformTrustManager();
            }
            this.sslSocketFactory = platform.createSslSocketFactory(this.trustManager);
        }
        return this.sslSocketFactory;
    }

    /**
     * What a connection for url must match: the pool reuses a connection only for an equal
     * address.
     */
    public Address address(RequestUrl url) {
        // Plain http addresses carry no TLS factory or verifier. HttpConnection.connect takes a
        // null factory to mean cleartext, and http and https addresses to one host never compare
        // equal.
        SSLSocketFactory sslFactory = url.isHttps() ? sslSocketFactory() : null;
        HostnameVerifier verifier = url.isHttps() ? this.hostnameVerifier : null;
        return new Address(url.host, url.port, this.socketFactory, sslFactory, verifier, this.protocols, this.connectionSpecs, this.proxy, this.cookieJar);
    }
}
