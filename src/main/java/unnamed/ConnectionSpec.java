package unnamed;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Which TLS versions and cipher suites a connection may use. A null array leaves the socket's
 * own enabled list in place. MODERN_TLS allows TLS 1.3 and 1.2 with the platform's suites;
 * CLEARTEXT is plain http.
 */
public final class ConnectionSpec {
    public static final ConnectionSpec MODERN_TLS = new ConnectionSpec(true, true, null, new String[]{"TLSv1.3", "TLSv1.2"});
    public static final ConnectionSpec CLEARTEXT = new ConnectionSpec(false, false, null, null);

    public final boolean tls;
    public final boolean supportsTlsExtensions;
    public final String[] cipherSuites;
    public final String[] tlsVersions;

    public ConnectionSpec(boolean tls, boolean supportsTlsExtensions, String[] cipherSuites, String[] tlsVersions) {
        this.tls = tls;
        this.supportsTlsExtensions = supportsTlsExtensions;
        this.cipherSuites = cipherSuites;
        this.tlsVersions = tlsVersions;
    }

    public final List cipherSuiteList() {
        // Null, not an empty list, when the spec keeps the socket's own suites; callers must tell
        // the two apart.
        return this.cipherSuites != null ? Arrays.asList(this.cipherSuites) : null;
    }

    public final List tlsVersionList() {
        return this.tlsVersions != null ? Arrays.asList(this.tlsVersions) : null;
    }

    /**
     * A TLS spec fits a socket that enables at least one of its versions and one of its suites.
     */
    public final boolean isCompatible(SSLSocket socket) {
        // A cleartext spec never fits an SSL socket.
        if (!this.tls) {
            return false;
        }
        // Versions are matched through ProtocolOrder and suites through CipherSuiteOrder, so a
        // suite listed as TLS_x matches one the socket enables as SSL_x.
        if (this.tlsVersions != null && HttpUtils.intersect(socket.getEnabledProtocols(), this.tlsVersions, ProtocolOrder.comparator).length == 0) {
            return false;
        }
        return this.cipherSuites == null || HttpUtils.intersect(socket.getEnabledCipherSuites(), this.cipherSuites, CipherSuiteOrder.comparator).length != 0;
    }

    @Override
    public final String toString() {
        if (!this.tls) {
            return "ConnectionSpec()";
        }
        // "[all enabled]" stands for a null array.
        return "ConnectionSpec(cipherSuites=" + (this.cipherSuites != null ? Arrays.toString(this.cipherSuites) : "[all enabled]")
                + ", tlsVersions=" + (this.tlsVersions != null ? Arrays.toString(this.tlsVersions) : "[all enabled]")
                + ", supportsTlsExtensions=" + this.supportsTlsExtensions + ")";
    }
}
