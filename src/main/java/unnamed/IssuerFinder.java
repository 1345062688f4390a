package unnamed;

import java.security.cert.X509Certificate;

/**
 * Looks up the issuer of a certificate.
 */
public interface IssuerFinder {

    /**
     * Returns a candidate issuer certificate of {@code cert}, or {@code null}
     * if none is known.
     */
    X509Certificate findIssuer(X509Certificate cert);
}
