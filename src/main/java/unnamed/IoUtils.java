package unnamed;

/**
 * Reads for binary frame headers.
 */
public final class IoUtils {
    /**
     * A 3-byte big-endian unsigned value, as an HTTP/2 frame's length.
     */
    public static int readMedium(BufferedSource source) {
        try {
            // Java evaluates operands left to right, so the first byte read is the most
            // significant, and & 255 strips sign extension. Example: 00 40 00 gives 16384.
            return (source.readByte() & 255) << 16 | (source.readByte() & 255) << 8 | (source.readByte() & 255);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
