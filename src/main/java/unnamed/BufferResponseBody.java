/*
 * Response body backed by an in-memory Buffer, with a content length supplied by the caller.
 */
package unnamed;

public final class BufferResponseBody extends ResponseBody {
    public final long contentLength;
    public final Buffer source;

    public BufferResponseBody(long contentLength, Buffer source) {
        // The length is stored as given and is not checked against the buffer's actual size.
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override // unnamed.ResponseBody
    public final long contentLength() {
        return this.contentLength;
    }

    @Override // unnamed.ResponseBody
    public final MediaType contentType() {
        // No media type is reported, so callers must handle a null content type.
        return null;
    }

    @Override // unnamed.ResponseBody
    public final BufferedSource source() {
        return this.source;
    }
}
