package unnamed;

/**
 * Headers whose values are secrets and stay out of error messages.
 */
public final class HeaderUtils {
    public static boolean isSensitiveHeader(String name) {
        // Case is ignored, so "cookie" and "COOKIE" both count as sensitive.
        return name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Cookie")
                || name.equalsIgnoreCase("Proxy-Authorization") || name.equalsIgnoreCase("Set-Cookie");
    }
}
