package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * An http or https URL split into the parts a request needs. The host is canonical (lower case,
 * IDN in ASCII, IPv6 without brackets) as ViewFactory.normalizeHost gives it; the path and query
 * are kept as written, with characters a request line cannot carry percent-encoded.
 */
public final class RequestUrl {
    public final String scheme;
    public final String host;
    public final int port;
    public final String encodedPathAndQuery;
    public final String url;

    public RequestUrl(String scheme, String host, int port, String encodedPathAndQuery, String url) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.encodedPathAndQuery = encodedPathAndQuery;
        this.url = url;
    }

    /**
     * Throws IllegalArgumentException for anything but an absolute http(s) URL with a valid host
     * and port. A fragment is dropped.
     */
    public static RequestUrl parse(String text) {
        String input = text.trim();
        int colon = input.indexOf(':');
        // Without a colon, or with one in the first position, the scheme is empty and the URL is
        // rejected below.
        String scheme = colon > 0 ? input.substring(0, colon).toLowerCase(Locale.US) : "";
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '" + scheme + "' in " + text);
        }
        // The scheme must be followed by "//". For example, "http:host" is rejected.
        if (!input.startsWith("//", colon + 1)) {
            throw new IllegalArgumentException("Invalid URL: " + text);
        }
        // The authority starts right after "://".
        int authorityStart = colon + 3;
        int authorityEnd = authorityStart;
        // The authority ends at the first '/', '?' or '#', or at the end of the input.
        while (authorityEnd < input.length() && "/?#".indexOf(input.charAt(authorityEnd)) == -1) {
            authorityEnd++;
        }
        String authority = input.substring(authorityStart, authorityEnd);
        // User info before '@' is not sent.
        authority = authority.substring(authority.lastIndexOf('@') + 1);
        // The port colon is the last one outside an IPv6 literal's brackets.
        int portColon = authority.lastIndexOf(':');
        // In "[::1]:8080" the last ':' comes after ']' and marks the port. In "[::1]" it comes
        // before ']', so there is no port.
        if (portColon < authority.lastIndexOf(']')) {
            portColon = -1;
        }
        int port = scheme.equals("https") ? 443 : 80;
        String rawHost = authority;
        if (portColon != -1) {
            rawHost = authority.substring(0, portColon);
            try {
                port = Integer.parseInt(authority.substring(portColon + 1));
            } catch (NumberFormatException e) {
                // A non-numeric or empty port, as in "h:", becomes -1 and is rejected by the range
                // check.
                port = -1;
            }
            if (port < 1 || port > 65535) {
                throw new IllegalArgumentException("Invalid URL port in " + text);
            }
        }
        String host = ViewFactory.normalizeHost(rawHost);
        if (host == null) {
            throw new IllegalArgumentException("Invalid URL host in " + text);
        }
        // The '#' search starts after the authority, so the fragment is found in the path or
        // query.
        int fragment = input.indexOf('#', authorityEnd);
        String pathAndQuery = input.substring(authorityEnd, fragment == -1 ? input.length() : fragment);
        if (pathAndQuery.isEmpty() || pathAndQuery.charAt(0) == '?') {
            pathAndQuery = "/" + pathAndQuery;
        }
        // url keeps the trimmed input as written, including any fragment. Only encodedPathAndQuery
        // is encoded.
        return new RequestUrl(scheme, host, port, encode(pathAndQuery), input);
    }

    /**
     * Percent-encodes, as UTF-8, the characters that may not appear raw in a request target:
     * controls, space, non-ASCII and " < > \ ^ ` { | }. Existing escapes are kept.
     */
    public static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            // Characters are read by code point, so a surrogate pair is encoded as one character
            // of four UTF-8 bytes.
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            // This keeps the printable ASCII range 0x21 to 0x7E minus the listed characters. '%'
            // stays raw, which is why existing escapes survive.
            if (codePoint > ' ' && codePoint < 127 && "\"<>\\^`{|}".indexOf(codePoint) == -1) {
                out.append((char) codePoint);
                continue;
            }
            for (byte b : new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8)) {
                // The masks drop the sign of negative bytes. For example, 'é' becomes two escapes,
                // one for each of its UTF-8 bytes.
                out.append('%').append(ViewFactory.hexDigits[(b >> 4) & 0xf]).append(ViewFactory.hexDigits[b & 0xf]);
            }
        }
        return out.toString();
    }

    public boolean isHttps() {
        return this.scheme.equals("https");
    }

    /**
     * The Host header: IPv6 hosts in brackets, the port only when it is not the scheme's default.
     */
    public String hostHeader() {
        // Only an IPv6 host contains ':', so only IPv6 hosts get brackets.
        String name = this.host.indexOf(':') != -1 ? "[" + this.host + "]" : this.host;
        int defaultPort = isHttps() ? 443 : 80;
        // For example, https on port 8443 gives "h:8443", while https on port 443 gives just "h".
        return this.port == defaultPort ? name : name + ":" + this.port;
    }

    @Override
    public String toString() {
        return this.url;
    }
}
