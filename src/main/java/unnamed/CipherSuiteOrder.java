package unnamed;

import java.util.Comparator;

/**
 * Orders cipher suite names as if their "TLS_" or "SSL_" prefix were absent, so the same suite
 * under either prefix compares equal.
 */
public final class CipherSuiteOrder implements Comparator {
    public static final CipherSuiteOrder comparator = new CipherSuiteOrder();

    @Override
    public final int compare(Object first, Object second) {
        String a = (String) first;
        String b = (String) second;
        int length = Math.min(a.length(), b.length());
        // Index 4 skips the four-character prefix: "TLS_AES_128" and "SSL_AES_128" compare equal.
        // Names of four characters or fewer compare by length alone.
        for (int i = 4; i < length; i++) {
            char charA = a.charAt(i);
            char charB = b.charAt(i);
            if (charA != charB) {
                return charA < charB ? -1 : 1;
            }
        }
        return Integer.compare(a.length(), b.length());
    }
}
