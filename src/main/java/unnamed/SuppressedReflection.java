package unnamed;

import java.lang.reflect.Method;

/**
 * Throwable.addSuppressed looked up by reflection, for runtimes that may lack it; null if absent.
 */
public final class SuppressedReflection {
    /**
     * Looked up once, when the class is first initialized.
     */
    public static final Method addSuppressedMethod = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            // A missing method is reported as null, never thrown.
            return null;
        }
    }
}
