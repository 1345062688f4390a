package unnamed;

import org.conscrypt.Conscrypt;

/**
 * Conscrypt versions before 2.1.0 lack the calls the platform makes.
 */
public final class ConscryptUtil {
    public static boolean isSupported() {
        Conscrypt.Version version = Conscrypt.version();
        // Example: 1.9 false, 2.0 false, 2.1 true, 3.0 true.
        if (version.major() != 2) {
            return version.major() > 2;
        }
        return version.minor() >= 1;
    }
}
