package unnamed;

/**
 * Builds a ConnectionSpec; tls is nonzero for a TLS spec.
 */
public final class ConnectionSpecBuilder {
    public boolean tls;
    public String[] cipherSuites;
    public String[] tlsVersions;
    public boolean supportsTlsExtensions;

    /**
     * Any nonzero value makes a TLS builder; 0 makes a cleartext one, which refuses suites and
     * versions.
     */
    public ConnectionSpecBuilder(int tls) {
        this.tls = tls != 0;
    }

    public final ConnectionSpecBuilder setCipherSuites(String... cipherSuites) {
        if (!this.tls) {
            throw new IllegalArgumentException("no cipher suites for cleartext connections");
        }
        if (cipherSuites.length == 0) {
            throw new IllegalArgumentException("At least one cipher suite is required");
        }
        // Cloned so later changes to the caller's array do not reach the spec.
        this.cipherSuites = cipherSuites.clone();
        return this;
    }

    public final ConnectionSpecBuilder setTlsVersions(String... tlsVersions) {
        if (!this.tls) {
            throw new IllegalArgumentException("no TLS versions for cleartext connections");
        }
        if (tlsVersions.length == 0) {
            throw new IllegalArgumentException("At least one TLS version is required");
        }
        this.tlsVersions = tlsVersions.clone();
        return this;
    }

    public final ConnectionSpec build() {
        // supportsTlsExtensions stays false unless the field is set directly.
        return new ConnectionSpec(this.tls, this.supportsTlsExtensions, this.cipherSuites, this.tlsVersions);
    }
}
