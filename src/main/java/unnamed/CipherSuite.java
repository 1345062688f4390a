package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TLS cipher suite under its JSSE name. One instance exists per name, so suites compare by
 * identity.
 */
public final class CipherSuite {
    /**
     * Keeps insertion order; forJavaName reads and writes it under the class lock.
     */
    public static final Map<String, CipherSuite> INSTANCES = new LinkedHashMap<>();
    public final String javaName;

    public CipherSuite(String javaName) {
        this.javaName = javaName;
    }

    /**
     * The same suite may be reported with an SSL_ or a TLS_ prefix, so a miss is retried under
     * the other prefix before a new instance is made.
     */
    public static synchronized CipherSuite forJavaName(String javaName) {
        CipherSuite suite = INSTANCES.get(javaName);
        if (suite == null) {
            // substring(4) drops the four-character prefix: "TLS_X" is also looked up as "SSL_X",
            // and the other way round.
            String other = javaName.startsWith("TLS_") ? "SSL_" + javaName.substring(4)
                    : javaName.startsWith("SSL_") ? "TLS_" + javaName.substring(4) : null;
            suite = other != null ? INSTANCES.get(other) : null;
            if (suite == null) {
                suite = new CipherSuite(javaName);
            }
            // Stored under the requested name too, so both names lead to one instance and the next
            // lookup hits at once.
            INSTANCES.put(javaName, suite);
        }
        return suite;
    }

}
