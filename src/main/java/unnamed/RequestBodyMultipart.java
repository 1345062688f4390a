package unnamed;

import java.util.List;

/**
 * A multipart request body. Each part is a MultipartPart of its headers and its body; the parts are
 * written between boundary lines, each with its Content-Type and Content-Length, and the length
 * of the whole is counted by writing it once without the part bodies.
 */
public final class RequestBodyMultipart extends ChatLayouts {
    public static final MediaType FORM = ViewFactory.parseMediaType("multipart/form-data");

    public final ByteString boundary;
    public final MediaType contentType;
    public final List parts;
    public long contentLength;

    public RequestBodyMultipart(ByteString boundary, MediaType type, List parts) {
        this.boundary = boundary;
        this.parts = parts;
        // The boundary has to be part of the Content-Type so the receiver can split the parts. For
        // example, "multipart/form-data" with boundary "abc" becomes "multipart/form-data;
        // boundary=abc".
        this.contentType = ViewFactory.parseMediaType(type + "; boundary=" + boundary.utf8());
        // -1 means not counted yet. The first byteCount() call counts the body and stores the
        // result here.
        this.contentLength = -1L;
    }

    /**
     * Counted once and kept. -1 when a part does not know its own length.
     */
    @Override
    public final long byteCount() {
        long length = this.contentLength;
        if (length == -1L) {
            // A body with an unknown length counts as -1 again. That stores -1, so such a body is
            // counted again on every call.
            length = writeOrCount(null, true);
            this.contentLength = length;
        }
        return length;
    }

    @Override
    public final void consume(ByteSink byteSink) {
        writeOrCount(byteSink, false);
    }

    @Override
    public final MediaType getState() {
        return this.contentType;
    }

    /**
     * With countBytes the framing goes to a scratch buffer and only the part lengths are added,
     * so no part body is written.
     */
    public final long writeOrCount(ByteSink sink, boolean countBytes) {
        Buffer counter = null;
        if (countBytes) {
            counter = new Buffer();
            // From here on, sink is the scratch buffer, so sink is never null below even when the
            // caller passed null.
            sink = counter;
        }
        long byteCount = 0L;
        for (Object element : this.parts) {
            MultipartPart part = (MultipartPart) element;
            Headers headers = part.first;
            ByteArrayRequestBody body = part.second;
            sink.writeUtf8("--");
            sink.writeByteString(this.boundary);
            sink.writeUtf8("\r\n");
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    sink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n");
                }
            }
            MediaType partType = body.getState();
            if (partType != null) {
                sink.writeUtf8("Content-Type: ").writeUtf8(partType.toString()).writeUtf8("\r\n");
            }
            long partLength = body.byteCount();
            if (partLength != -1L) {
                sink.writeUtf8("Content-Length: ").writeDecimalLong(partLength).writeUtf8("\r\n");
            } else if (countBytes) {
                // A single part of unknown length makes the whole length unknown. The scratch
                // buffer is emptied before returning.
                counter.clear();
                return -1L;
            }
            sink.writeUtf8("\r\n");
            if (countBytes) {
                // When counting, only the part's length is added; its bytes are never written.
                byteCount += partLength;
            } else {
                body.consume(sink);
            }
            sink.writeUtf8("\r\n");
        }
        // The closing line "--boundary--" ends the body.
        sink.writeUtf8("--");
        sink.writeByteString(this.boundary);
        sink.writeUtf8("--");
        sink.writeUtf8("\r\n");
        if (countBytes) {
            // The total is the framing in the buffer plus the part lengths. For example, boundary
            // "b" and one 10-byte part with no headers and no content type: the framing is 5 + 20
            // + 2 + 2 + 7 = 36 bytes, so the total is 46.
            byteCount += counter.size;
            counter.clear();
        }
        return byteCount;
    }
}
