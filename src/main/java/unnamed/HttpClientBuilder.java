package unnamed;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Settings for an HttpClient. A copy from HttpClient.newBuilder() shares the client's dispatcher
 * and connection pool, so clients built from it share threads and connections. Timeouts are in
 * milliseconds; 0 means none.
 */
public final class HttpClientBuilder {
    public RequestDispatcher dispatcher;
    public TypedContainer connectionPool;
    public final List interceptors;
    public final List networkInterceptors;
    public Object eventListenerFactory;
    public List protocols;
    public List connectionSpecs;
    public CookieStorage cookieJar;
    public Object cache;
    public Proxy proxy;
    public SocketFactory socketFactory;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public HostnameVerifier hostnameVerifier;
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;
    public int callTimeout;
    public int pingIntervalMillis;
    public TypedContainer routeDatabase;

    public HttpClientBuilder() {
        this.dispatcher = new RequestDispatcher();
        this.connectionPool = new TypedContainer(6);
        this.interceptors = new ArrayList();
        this.networkInterceptors = new ArrayList();
        // Only HTTP/1.1 is offered by default, including over ALPN.
        this.protocols = Collections.singletonList(Protocol.HTTP_1_1);
        // MODERN_TLS serves https. CLEARTEXT must stay in the list for plain http, or
        // HttpConnection.connect refuses it.
        this.connectionSpecs = Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
        this.cookieJar = CookieStorage.NO_COOKIES;
        this.proxy = Proxy.NO_PROXY;
        this.socketFactory = SocketFactory.getDefault();
        this.hostnameVerifier = DefaultHostnameVerifier.instance;
        // Each default timeout is 10 s. callTimeout and pingIntervalMillis stay 0, which means
        // none.
        this.connectTimeout = 10000;
        this.readTimeout = 10000;
        this.writeTimeout = 10000;
        // Each fresh builder gets its own route database; builders from newBuilder() share the
        // client's.
        this.routeDatabase = new TypedContainer(7);
    }

    public HttpClientBuilder(HttpClient client) {
        this.dispatcher = client.dispatcher;
        this.connectionPool = client.connectionPool;
        // Copied, so adding interceptors here leaves the source client's lists untouched.
        this.interceptors = new ArrayList(client.interceptors);
        this.networkInterceptors = new ArrayList(client.networkInterceptors);
        this.eventListenerFactory = client.eventListenerFactory;
        this.protocols = client.protocols;
        this.connectionSpecs = client.connectionSpecs;
        this.cookieJar = client.cookieJar;
        this.cache = client.cache;
        this.proxy = client.proxy;
        this.socketFactory = client.socketFactory;
        // Null when the source client has not made its TLS factory yet; the new client then makes
        // its own on first use.
        this.sslSocketFactory = client.sslSocketFactory;
        this.trustManager = client.trustManager;
        this.hostnameVerifier = client.hostnameVerifier;
        this.connectTimeout = client.connectTimeout;
        this.readTimeout = client.readTimeout;
        this.writeTimeout = client.writeTimeout;
        this.callTimeout = client.callTimeout;
        this.pingIntervalMillis = client.pingIntervalMillis;
        this.routeDatabase = client.routeDatabase;
    }
}
