package unnamed;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The body of a response, read once from source(). string() reads it all and closes it.
 */
public abstract class ResponseBody implements Closeable {
    public abstract long contentLength();

    public abstract MediaType contentType();

    public abstract BufferedSource source();

    /**
     * Decodes with the content type's charset, UTF-8 when it names none. The body is closed
     * whether or not reading succeeds.
     */
    public final String string() {
        // source() is called before the try block, so close() is not run if source() itself
        // throws.
        BufferedSource source = source();
        try {
            MediaType mediaType = contentType();
            // A content type without a charset parameter also falls back to UTF-8.
            Charset charset = mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
            return source.readString(charset);
        } finally {
            // The body is closed even when reading or decoding throws.
            close();
        }
    }

    @Override
    public void close() {
        try {
            source().close();
        } catch (Throwable thrown) {
            // Checked exceptions from closing the source pass through undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
