/*
 * Adapts a BufferedSource to java.io.InputStream. The type value set at construction picks a
 * branch in every method, and each branch casts source to the class it expects. Type 0 reads only
 * what the Buffer already holds, and close leaves that Buffer open. The other type checks the
 * closed flag first, refills its buffer from the underlying source only when the buffer is empty,
 * and closes the RealBufferedSource on close.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

// Type 0 reads directly from a Buffer; any other type reads through a RealBufferedSource source.
public final class SourceInputStream extends InputStream {
    public SourceInputStream(BufferedSource source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final int available() {
        switch (type) {
            case 0:
                // The size is a long, so it is capped: a buffer holding 3,000,000,000 bytes
                // reports 2,147,483,647.
                return (int)Math.min(((Buffer)source).size, Integer.MAX_VALUE);
            default:
                RealBufferedSource meta = (RealBufferedSource) source;
                if (meta.closed) {
                    KeyedTask.throwIoException("closed");
                    return 0;
                }
                // Only bytes already buffered are counted and nothing is fetched, so 0 does not
                // mean end of stream.
                return (int) Math.min(meta.buffer.size, Integer.MAX_VALUE);
        }
    }

    @Override
    public final void close() throws IOException {
        if (this.type != 0) {
            ((RealBufferedSource) this.source).close();
        }
    }

    @Override
    public final int read() {
        switch (type) {
            case 0:
                Buffer buffer = (Buffer) source;
                // Masking with 255 turns a signed byte such as -1 into 255, so data values stay in
                // the range 0 to 255 and -1 can only mean end of stream.
                return buffer.size > 0 ? 255 & buffer.readByte() : -1;
            default:
                RealBufferedSource meta = (RealBufferedSource) source;
                Buffer buffer_ = meta.buffer;
                if (meta.closed) {
                    KeyedTask.throwIoException("closed");
                    return 0;
                }
                // When the buffer is empty, one fetch of up to 8192 bytes is attempted; -1 from
                // that fetch means the source is exhausted.
                return buffer_.size != 0 || meta.source.read(8192L, buffer_) != -1L ? 255 & buffer_.readByte() : -1;
        }
    }

    @Override
    public final String toString() {
        String string;
        switch (this.type) {
            case 0:
                string = ((Buffer) this.source).toString();
                break;
            default:
                string = ((RealBufferedSource) this.source).toString();
                break;
        }
        return string + ".inputStream()";
    }

    @Override
    public final int read(byte[] sink, int offset, int byteCount) {
        sink.getClass();
        switch (type) {
            case 0:
                BufferedSource sources = source;
                return ((Buffer) sources).read(sink, offset, byteCount);
            default:
                RealBufferedSource meta = (RealBufferedSource) source;
                Buffer buffer = meta.buffer;
                if (meta.closed) {
                    KeyedTask.throwIoException("closed");
                    return 0;
                }
                // The offset and byteCount are checked against the array length before any data is
                // pulled from the source.
                ChatLayouts.checkOffsetBounds(sink.length, offset, byteCount);
                // At most one refill is attempted per call before bytes are copied out of the
                // buffer.
                return buffer.size != 0L || meta.source.read(8192L, buffer) != -1L ? buffer.read(sink, offset, byteCount) : -1;
        }
    }

    private final void emptyHook() {

    }

    public final int type;
    public final BufferedSource source;
}
