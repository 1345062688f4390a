package unnamed;

/**
 * A request body over a byte array: the first byteCount bytes of content, with an optional media
 * type. ViewFactory.createRequestBody builds one from a string.
 */
public final class ByteArrayRequestBody extends ChatLayouts {
    public final MediaType contentType;
    /**
     * Only the first byteCount bytes of content are counted and sent, so content may be longer.
     */
    public final int byteCount;
    public final byte[] content;

    public ByteArrayRequestBody(MediaType contentType, int byteCount, byte[] content) {
        this.contentType = contentType;
        this.byteCount = byteCount;
        this.content = content;
    }

    @Override
    public final long byteCount() {
        // Never -1 for a non-negative byteCount, so the bridge sends Content-Length rather than
        // chunked encoding.
        return this.byteCount;
    }

    @Override
    public final void consume(ByteSink byteSink) {
        byteSink.writeRange(this.content, this.byteCount);
    }

    @Override
    public final MediaType getState() {
        return this.contentType;
    }
}
