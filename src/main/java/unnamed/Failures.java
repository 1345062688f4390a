package unnamed;

import java.io.IOException;

/**
 * Protocol failures found while reading frames.
 */
public final class Failures {
    /**
     * Throws IOException(message), undeclared.
     */
    public static void raise(String message) {
        // T is inferred as RuntimeException and erased, so the cast does nothing at run time and
        // the IOException escapes unchanged.
        throw Failures.<RuntimeException>sneakyThrow(new IOException(message));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
