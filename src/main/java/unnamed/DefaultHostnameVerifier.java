package unnamed;

import java.net.InetAddress;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.conscrypt.ConscryptHostnameVerifier;

/**
 * Checks that a server's certificate names the host: one of its subject alternative names must
 * match, a DNS name (a leading "*." covers one label) for a host name, an IP address for an
 * address literal. The client uses it as its HostnameVerifier; ConscryptPlatform hands it to
 * Conscrypt's trust manager as well.
 */
public final class DefaultHostnameVerifier implements ConscryptHostnameVerifier, HostnameVerifier {
    /**
     * One shared instance.
     */
    public static final DefaultHostnameVerifier instance = new DefaultHostnameVerifier();

    @Override
    public final boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            return certificates.length > 0 && verify((X509Certificate) certificates[0], host);
        } catch (SSLException e) {
            return false;
        }
    }

    @Override
    public final boolean verify(X509Certificate[] certificates, String host, SSLSession session) {
        return certificates != null && certificates.length > 0 && verify(certificates[0], host);
    }

    public final boolean verify(X509Certificate certificate, String host) {
        boolean isAddress = host.indexOf(':') != -1 || host.matches("[0-9.]+");
        // Type 7 entries are IP addresses, type 2 DNS names.
        int wantedType = isAddress ? 7 : 2;
        Collection entries;
        try {
            entries = certificate.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            return false;
        }
        if (entries == null) {
            return false;
        }
        for (Object element : entries) {
            List entry = (List) element;
            if (entry.size() < 2 || !(entry.get(1) instanceof String) || ((Integer) entry.get(0)).intValue() != wantedType) {
                continue;
            }
            String name = (String) entry.get(1);
            if (isAddress ? sameAddress(host, name) : matchesHostName(host, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two address literals by their bytes, so "::1" matches "0:0:0:0:0:0:0:1".
     */
    public static boolean sameAddress(String host, String name) {
        try {
            return InetAddress.getByName(host).equals(InetAddress.getByName(name));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Case-insensitive, a trailing dot ignored. "*.example.com" matches "a.example.com" but neither
     * "example.com" nor "a.b.example.com"; no other wildcard form matches.
     */
    public static boolean matchesHostName(String host, String pattern) {
        String hostName = stripDot(host.toLowerCase(Locale.US));
        String name = stripDot(pattern.toLowerCase(Locale.US));
        if (hostName.isEmpty() || name.isEmpty()) {
            return false;
        }
        if (name.indexOf('*') == -1) {
            return hostName.equals(name);
        }
        if (!name.startsWith("*.") || name.indexOf('*', 1) != -1) {
            return false;
        }
        String suffix = name.substring(1);
        if (!hostName.endsWith(suffix)) {
            return false;
        }
        String label = hostName.substring(0, hostName.length() - suffix.length());
        return !label.isEmpty() && label.indexOf('.') == -1;
    }

    public static String stripDot(String name) {
        return name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
    }
}
