package unnamed;

import java.util.List;

/**
 * What a TLS handshake settled: version, cipher suite and certificates. The peer certificates
 * come from peerCertificatesFn, asked once on first use.
 */
public final class Handshake {
    public final TlsVersion tlsVersion;
    public final CipherSuite cipherSuite;
    public final List localCertificates;
    public final Task peerCertificatesFn;
    /**
     * Null until peerCertificates() first fills it.
     */
    public List peerCertificates;

    public Handshake(TlsVersion tlsVersion, CipherSuite cipherSuite, List localCertificates, Task peerCertificatesFn) {
        this.tlsVersion = tlsVersion;
        this.cipherSuite = cipherSuite;
        this.localCertificates = localCertificates;
        this.peerCertificatesFn = peerCertificatesFn;
    }

    public final synchronized List peerCertificates() {
        // The function runs at most once while it returns non-null. If it returns null, the next
        // call asks again. The lock keeps two threads from both running it.
        if (this.peerCertificates == null) {
            this.peerCertificates = (List) this.peerCertificatesFn.invoke();
        }
        return this.peerCertificates;
    }
}
