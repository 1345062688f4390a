/*
 * Orders a peer certificate list into a chain that starts with the first certificate, each round
 * appending the signer of the last one: trustRootFinder is asked first, otherwise the remaining
 * certificates are searched by issuer-to-subject name match and signature check. It returns on
 * reaching a trusted self-signed certificate, or when no further signer exists after a trusted one
 * was appended; otherwise it throws SSLPeerUnverifiedException. Checked exceptions are rethrown
 * through sneakyThrow.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class TrustChainBuilder extends ViewFactory {
    public final IssuerFinder trustRootFinder;

    public TrustChainBuilder(IssuerFinder trustRootFinder) {
        this.trustRootFinder = trustRootFinder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return (obj instanceof TrustChainBuilder) && ChatUtilsKt.areEqual(((TrustChainBuilder) obj).trustRootFinder, this.trustRootFinder);
    }

    @Override
    public final int hashCode() {
        return this.trustRootFinder.hashCode();
    }

    // Builds a chain from the first certificate up to a trusted, self-signed root (at most 9 signers).
    @Override
    public final List clean(String hostname, List objects) {
        try {
            int k;
            Iterator e;
            objects.getClass();
            hostname.getClass();
            // Works on a copy, so removing used candidates leaves the caller's list untouched;
            // removeFirst throws NoSuchElementException on an empty list.
            ArrayDeque queue = new ArrayDeque(objects);
            ArrayList result = new ArrayList();
            Object first = queue.removeFirst();
            first.getClass();
            result.add(first);
            boolean foundTrustedCertificate = false;
            L:
            for (k = 0; k < 9; k++) {
                ArrayList arrayList = result;
                Object last = arrayList.get(arrayList.size() - 1);
                last.getClass();
                X509Certificate toVerify = (X509Certificate) last;
                X509Certificate trustedIssuer = this.trustRootFinder.findIssuer(toVerify);
                if (trustedIssuer == null) {
                    e = queue.iterator();
                    e.getClass();
                    while (true) {
                        Iterator iterator = e;
                        if (!iterator.hasNext()){
                            break ;
                        }
                        Object candidate = iterator.next();
                        candidate.getClass();
                        X509Certificate caCert = (X509Certificate) candidate;
                        // A candidate qualifies only if its subject equals the last cert's issuer
                        // and its public key verifies that cert; a failed verification moves on to
                        // the next candidate.
                        if (!ChatUtilsKt.areEqual(toVerify.getIssuerDN(), caCert.getSubjectDN())) {
                            continue;
                        } else {
                            try {
                                toVerify.verify(caCert.getPublicKey());
                            } catch (GeneralSecurityException e2) {
                                continue;
                            }
                            // Removal through the iterator stops a certificate from being used
                            // twice, and continue L starts the next round with it as the last
                            // cert.
                            e.remove();
                            result.add(caCert);
                            continue L;
                        }
                    }
                    // No signer is left among the remaining certs: that ends successfully only if
                    // a trusted issuer was already appended in an earlier round.
                    if (!foundTrustedCertificate) {
                        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                    }
                    return result;
                } else {
                    // The trusted issuer is appended unless the chain is just the first cert and
                    // that cert is itself the trusted one, which avoids listing it twice.
                    if (result.size() > 1 || !toVerify.equals(trustedIssuer)) {
                        result.add(trustedIssuer);
                    }
                    // Self-signed means equal issuer and subject names plus a signature that
                    // verifies with its own key; if verification fails, the loop goes on with this
                    // issuer as the last cert.
                    if (ChatUtilsKt.areEqual(trustedIssuer.getIssuerDN(), trustedIssuer.getSubjectDN())) {
                        try {
                            trustedIssuer.verify(trustedIssuer.getPublicKey());
                            return result;
                        } catch (GeneralSecurityException e2) {
                        }
                    }
                    foundTrustedCertificate = true;
                }
            }
            // Reached only after nine rounds without returning.
            throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
