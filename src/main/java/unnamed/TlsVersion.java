package unnamed;

/**
 * A TLS version under the name the JSSE uses for it. ChatUi.tlsVersionOf reads a name back.
 */
public enum TlsVersion {
    TLS_1_3("TLSv1.3"),
    TLS_1_2("TLSv1.2"),
    TLS_1_1("TLSv1.1"),
    TLS_1_0("TLSv1"),
    SSL_3_0("SSLv3");

    /**
     * The exact string the JSSE accepts and reports, such as "TLSv1" for TLS 1.0.
     */
    public final String javaName;

    TlsVersion(String javaName) {
        this.javaName = javaName;
    }
}
