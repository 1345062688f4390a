package unnamed;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * An HTTP/1.1 connection to one route: a socket, TLS on it for https, and buffered streams. It
 * carries one exchange at a time and goes back to the pool between calls. Counters and
 * noNewExchanges are guarded by this object.
 */
public final class HttpConnection {
    public final Route route;
    public Socket rawSocket;
    public Socket socket;
    public RealBufferedSource source;
    public BufferedSink sink;
    public Handshake handshake;
    public Protocol protocol;
    // Set only for a multiplexed (HTTP/2) connection; HTTP/1.1 leaves it null.
    public Object http2;
    public boolean noNewExchanges;
    public int refusedCount;
    public int failureCount;
    public int successCount;
    // The calls holding this connection: at most one for HTTP/1.1.
    public final List calls;
    /**
     * Long.MAX_VALUE marks a connection that has not gone idle.
     */
    public long idleAtNanos;

    public HttpConnection(Route route) {
        this.route = route;
        this.calls = new ArrayList();
        this.idleAtNanos = Long.MAX_VALUE;
    }

    /**
     * Opens the socket (through the proxy when there is one), then TLS for an https address.
     * Plain http needs the CLEARTEXT spec and the platform's permission for the host.
     */
    public final void connect(HttpClient client, int connectTimeout, int readTimeout, int writeTimeout, HttpCall call) throws IOException {
        try {
            Address address = this.route.address;
            Platform platform = Platform.instance;
            if (address.sslSocketFactory == null) {
                // Checked before any socket is opened, so refused cleartext sends nothing over the
                // network.
                if (!address.connectionSpecs.contains(ConnectionSpec.CLEARTEXT)) {
                    throw new UnknownServiceException("CLEARTEXT communication not enabled for client");
                }
                if (!platform.isCleartextTrafficPermitted(address.host)) {
                    throw new UnknownServiceException("CLEARTEXT communication to " + address.host + " not permitted by network security policy");
                }
            }
            Socket raw;
            // Direct and HTTP proxies use a plain socket; a SOCKS proxy goes through Socket(proxy).
            switch (ProxyTypeMap.$SwitchMap$java$net$Proxy$Type[this.route.proxy.type().ordinal()]) {
                case 1:
                case 2:
                    raw = address.socketFactory.createSocket();
                    break;
                default:
                    raw = new Socket(this.route.proxy);
                    break;
            }
            // Stored before the blocking connect, so cancel() from another thread can close it
            // mid-connect.
            this.rawSocket = raw;
            // A cancel that came before rawSocket was set had no socket to close; this check
            // catches it.
            if (call.canceled) {
                throw new IOException("canceled");
            }
            // Set on the raw socket, so it also bounds reads during the TLS handshake layered on
            // top.
            raw.setSoTimeout(readTimeout);
            try {
                platform.connectSocket(raw, this.route.socketAddress, connectTimeout);
            } catch (ConnectException e) {
                // Rewrapped to name the address tried, keeping the platform's exception as the
                // cause.
                ConnectException failure = new ConnectException("Failed to connect to " + this.route.socketAddress);
                failure.initCause(e);
                throw failure;
            }
            if (address.sslSocketFactory == null) {
                this.socket = raw;
                this.protocol = Protocol.HTTP_1_1;
            } else {
                connectTls(address, platform);
            }
            openStreams();
        } catch (Throwable thrown) {
            // Rethrows unchanged: callers still see the original IOException or unchecked
            // exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handshakes with the first compatible connection spec, then checks the certificate against
     * the host name. ALPN picks the protocol when the spec allows TLS extensions.
     */
    public final void connectTls(Address address, Platform platform) throws Exception {
        // autoClose is true, so closing the TLS socket also closes the raw one.
        SSLSocket sslSocket = (SSLSocket) address.sslSocketFactory.createSocket(this.rawSocket, address.host, address.port, true);
        boolean success = false;
        try {
            // The chosen spec decides whether ALPN and the other TLS extensions are configured
            // before the handshake.
            ConnectionSpec spec = new ConnectionSpecSelector(address.connectionSpecs).selectConnectionSpec(sslSocket);
            if (spec.supportsTlsExtensions) {
                platform.configureTlsExtensions(sslSocket, address.host, address.protocols);
            }
            sslSocket.startHandshake();
            SSLSession session = sslSocket.getSession();
            Handshake unverified = ChatUtilsKt.handshakeOf(session);
            // The host is checked only after the handshake. A mismatch throws, and the finally
            // block closes the socket.
            if (!address.hostnameVerifier.verify(address.host, session)) {
                List peerCertificates = unverified.peerCertificates();
                // Needs its own message: with no certificate there is no subject to report.
                if (peerCertificates.isEmpty()) {
                    throw new SSLPeerUnverifiedException("Hostname " + address.host + " not verified (no certificates)");
                }
                X509Certificate certificate = (X509Certificate) peerCertificates.get(0);
                throw new SSLPeerUnverifiedException("Hostname " + address.host + " not verified:\n    certificate subject: " + certificate.getSubjectX500Principal().getName());
            }
            // Recorded only after the host check passes.
            this.handshake = unverified;
            String selected = spec.supportsTlsExtensions ? platform.getSelectedProtocol(sslSocket) : null;
            this.socket = sslSocket;
            // When the server gives no ALPN answer, the connection falls back to HTTP/1.1.
            this.protocol = selected != null ? ChatLayouts.parseProtocol(selected) : Protocol.HTTP_1_1;
            success = true;
        } finally {
            if (!success) {
                HttpCall.closeQuietly(sslSocket);
            }
        }
    }

    /**
     * Reads and writes each get their own watchdog, which closes the socket when it fires, so a
     * websocket's reader and writer threads never share one.
     */
    public final void openStreams() throws IOException {
        Socket socket = this.socket;
        AsyncTimeout readTimeout = new AsyncTimeout(socket);
        AsyncTimeout writeTimeout = new AsyncTimeout(socket);
        this.source = new RealBufferedSource(new SourceWrapper(readTimeout, new SourceWrapper(socket.getInputStream(), readTimeout, 1), 0));
        this.sink = new BufferedSink(new OutputStreamSink(writeTimeout, new OutputStreamSink(socket.getOutputStream(), writeTimeout)));
    }

    /**
     * The codec for the next exchange, with the chain's read and write timeouts.
     */
    public final Http1ExchangeCodec newCodec(HttpClient client, InterceptorChain chain) {
        try {
            // Both the socket timeout and the watchdogs take the chain's values, replacing those
            // from connect or from a previous call.
            this.socket.setSoTimeout(chain.readTimeout);
            this.source.timeout().timeout(chain.readTimeout, TimeUnit.MILLISECONDS);
            this.sink.buffer().timeout(chain.writeTimeout, TimeUnit.MILLISECONDS);
            return new Http1ExchangeCodec(client, this, this.source, this.sink);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Caller holds this monitor. Free (no call on it), open to new exchanges and for an equal
     * address.
     */
    public final boolean isEligible(Address address) {
        // The empty calls list is what keeps an HTTP/1.1 connection to one exchange at a time.
        return this.calls.isEmpty() && !this.noNewExchanges && this.route.address.equals(address);
    }

    /**
     * A closed or shut-down socket is unhealthy. After 10 s idle, with extensive checks, the
     * connection is also probed: a server that closed it shows as an exhausted source.
     */
    public final boolean isHealthy(boolean doExtensiveChecks) {
        Socket raw = this.rawSocket;
        Socket socket = this.socket;
        if (raw.isClosed() || socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) {
            return false;
        }
        long idleDurationNs;
        synchronized (this) {
            // idleAtNanos is guarded by this monitor; the socket checks above run without it.
            idleDurationNs = System.nanoTime() - this.idleAtNanos;
        }
        // 10000000000 ns is 10 s. The probe can block for 1 ms, so it runs only on connections
        // idle long enough for the server to have closed them.
        if (idleDurationNs >= 10000000000L && doExtensiveChecks) {
            try {
                int readTimeout = socket.getSoTimeout();
                try {
                    // A 1 ms timeout keeps the probing read from blocking.
                    socket.setSoTimeout(1);
                    // exhausted() is true only at end of stream, when the server has closed its
                    // side. Buffered data counts as healthy.
                    return !this.source.exhausted();
                } finally {
                    // Restored, so the next exchange keeps its own read timeout.
                    socket.setSoTimeout(readTimeout);
                }
            } catch (Exception e) {
                // Nothing to read within 1 ms means the server has not closed it.
                return e instanceof SocketTimeoutException;
            }
        }
        return true;
    }

    /**
     * Synchronized because the flag is guarded by this monitor. No shown code ever clears it.
     */
    public final synchronized void noNewExchanges() {
        this.noNewExchanges = true;
    }

    /**
     * The socket now belongs to a websocket, so the pool may not hand it to another call.
     */
    public final void detachForUpgrade() {
        noNewExchanges();
    }

    /**
     * Closes the raw socket, which fails any read or write blocked on it.
     */
    public final void cancel() {
        // Unsynchronized, so another thread can call it while the owning call is blocked in I/O.
        HttpCall.closeQuietly(this.rawSocket);
    }

    /**
     * Remembers a route that failed to connect, so the next connection tries it last.
     */
    public static void recordFailure(HttpClient client, Route route, IOException failure) {
        // Locks the shared container, since connections on different threads record failures here.
        synchronized (client.routeDatabase) {
            ((Set) client.routeDatabase.data).add(route);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the checked cast passes and the
        // original throwable propagates. Callers write "throw sneakyThrow(...)" to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
