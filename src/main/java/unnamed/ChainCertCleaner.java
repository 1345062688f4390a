/*
 * Checks a server certificate chain for a host through the platform's X509TrustManagerExtensions
 * and returns the chain that check yields. A rejected chain surfaces as
 * SSLPeerUnverifiedException.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public final class ChainCertCleaner extends ViewFactory {
    public final X509TrustManager trustManager;

    public final X509TrustManagerExtensions extensions;

    public ChainCertCleaner(X509TrustManager x509TrustManager, X509TrustManagerExtensions x509TrustManagerExtensions) {
        this.trustManager = x509TrustManager;
        this.extensions = x509TrustManagerExtensions;
    }

    /**
     * The host name str goes to checkServerTrusted with auth type "RSA". The list must hold only
     * X509Certificate objects, or toArray fails with ArrayStoreException.
     */
    @Override // unnamed.ViewFactory
    public final List clean(String str, List list) {
        try {
            X509Certificate[] x509CertificateArr = (X509Certificate[]) list.toArray(new X509Certificate[0]);
            try {
                List checkServerTrusted = this.extensions.checkServerTrusted(x509CertificateArr, "RSA", str);
                return checkServerTrusted;
            } catch (CertificateException e) {
                // The CertificateException stays attached as the cause, so callers can still
                // inspect the original failure.
                SSLPeerUnverifiedException sSLPeerUnverifiedException = new SSLPeerUnverifiedException(e.getMessage());
                sSLPeerUnverifiedException.initCause(e);
                throw sSLPeerUnverifiedException;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Equality ignores the extensions object: two cleaners over the same trust manager instance
     * are equal, which matches the identity-based hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ChainCertCleaner) && ((ChainCertCleaner) obj).trustManager == this.trustManager;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.trustManager);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
