/*
 * Looks up the trusted issuer of a certificate by reflectively calling a lookup method on a trust
 * manager and returning the certificate held by the resulting trust anchor. Equality, hashing and
 * the string form all depend on the same two fields: the trust manager and the lookup method.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class CustomTrustRootIndex implements IssuerFinder {

	public final X509TrustManager trustManager;
	public final Method findByIssuerAndSignatureMethod;

	public CustomTrustRootIndex(
			X509TrustManager trustManager,
			Method findByIssuerAndSignatureMethod) {
		this.trustManager = trustManager;
		this.findByIssuerAndSignatureMethod = findByIssuerAndSignatureMethod;
	}

	@Override
	public final X509Certificate findIssuer(
			X509Certificate cert) {
		try {
			// The method is called on trustManager with cert as its only argument, and the result
			// is cast to TrustAnchor.
			Object trustAnchor = findByIssuerAndSignatureMethod.invoke(
					trustManager, cert);
			return ((TrustAnchor) trustAnchor).getTrustedCert();
		} catch (IllegalAccessException e) {
			// Access failure means the reflected method cannot be called at all, so it is reported
			// as an error rather than as a missing issuer.
			throw new AssertionError("unable to get issues and signature", e);
		} catch (InvocationTargetException e) {
			// If the lookup method itself throws, that is treated as "no issuer found" and null is
			// returned.
			return null;
		}
	}

	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		else if (!(obj instanceof CustomTrustRootIndex)) return false;
		else {
			CustomTrustRootIndex other = (CustomTrustRootIndex) obj;
			return this.trustManager.equals(other.trustManager)
					&& this.findByIssuerAndSignatureMethod
					.equals(other.findByIssuerAndSignatureMethod);
		}
	}

	@Override public int hashCode() {
		int result = this.trustManager.hashCode();
		// Uses the usual 31-multiplier combination: with hashes 2 and 5 the result is 2 * 31 + 5 =
		// 67.
		return result * 31 + this.findByIssuerAndSignatureMethod.hashCode();
	}

	@Override public String toString() {
		return "CustomTrustRootIndex(trustManager=" + this.trustManager
				+ ", findByIssuerAndSignatureMethod="
				+ this.findByIssuerAndSignatureMethod + ")";
	}
}
