package unnamed;

/**
 * Whether the BouncyCastle JSSE provider is on the class path.
 */
public final class BcRuntime {
    public static final boolean available = isPresent();

    public static boolean isPresent() {
        try {
            // With initialize false, the check loads nothing into use and runs no static
            // initializer.
            Class.forName("org.bouncycastle.jsse.BCSSLSocket", false, BcRuntime.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
