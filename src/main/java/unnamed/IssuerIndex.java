/*
 * Finds the certificate that issued a given certificate among a fixed set. The constructor groups
 * the certificates by subject name; findIssuer looks up the group matching the certificate's
 * issuer name and returns the first member whose public key verifies the certificate's signature.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Indexes certificates by subject so candidate issuers can be looked up.
 */
public final class IssuerIndex implements IssuerFinder {
    /**
     * Insertion-ordered, so candidates are tried in the order they were passed in.
     */
    public final LinkedHashMap<X500Principal, Set<X509Certificate>> issuersByPrincipal;

    public IssuerIndex(X509Certificate... certificates) {
        issuersByPrincipal = new LinkedHashMap<>();
        for (X509Certificate certificate : certificates) {
            X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
            Set<X509Certificate> subjectCertificates = issuersByPrincipal.get(subjectX500Principal);
            if (subjectCertificates == null) {
                subjectCertificates = new LinkedHashSet<>();
                issuersByPrincipal.put(subjectX500Principal, subjectCertificates);
            }
            // A certificate passed more than once is kept once in its subject's set.
            subjectCertificates.add(certificate);
        }
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate cert) {
        X500Principal issuerName = cert.getIssuerX500Principal();
        Set<X509Certificate> candidates = issuersByPrincipal.get(issuerName);
        // No certificate has this issuer as its subject.
        if (candidates == null) return null;

        for (X509Certificate issuer : candidates) {
            try {
                // A matching name is not enough; a candidate counts only when the signature check
                // passes, and any exception from verify moves on to the next one.
                cert.verify(issuer.getPublicKey());
                return issuer;
            } catch (Exception e) {
                // not signed by this candidate; try the next one
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        // Two indexes are equal when their subject-to-certificate maps are equal.
        return other == this
                || other instanceof IssuerIndex &&
                ChatUtilsKt.areEqual(
                        ((IssuerIndex) other).issuersByPrincipal,
                        issuersByPrincipal);
    }

    @Override
    public final int hashCode() {
        return issuersByPrincipal.hashCode();
    }
}
