package unnamed;

import android.os.Build;

/**
 * The platform's API level, as addSuppressed checks it.
 */
public final class PlatformInfo {
    /**
     * Read once at class load and boxed; it does not change afterward.
     */
    public static final Integer apiVersion = Build.VERSION.SDK_INT;
}
