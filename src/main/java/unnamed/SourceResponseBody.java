/*
 * Keeps the content-type string, the length and the source exactly as given, and turns the string
 * into a MediaType only when asked.
 */
package unnamed;

/**
 * Response body that reports a length and media type given up front and reads its bytes from a
 * RealBufferedSource source.
 */
public final class SourceResponseBody extends ResponseBody {

    public final String contentTypeString;
    public final long contentLength;
    public final RealBufferedSource source;

    public SourceResponseBody(String contentType, long contentLength, RealBufferedSource source) {
        this.contentTypeString = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public final long contentLength() {
        return this.contentLength;
    }

    @Override
    public final MediaType contentType() {
        String typeString = this.contentTypeString;
        MediaType mediaType = null;
        // A null string, or one that parseMediaType rejects with IllegalArgumentException, gives
        // null instead of an error; nothing is cached, so every call parses the string again.
        if (typeString != null) {
            try {
                mediaType = ViewFactory.parseMediaType(typeString);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return mediaType;
    }

    @Override
    public final BufferedSource source() {
        return this.source;
    }
}
