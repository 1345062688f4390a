/*
 * Couples a Buffer with a raw-deflate codec and a stream over that buffer, all built once in the
 * constructor. Mode 1 inflates: an InflaterSource reads compressed bytes from the buffer through
 * an Inflater. Any other mode deflates: a DeflaterSink compresses into the buffer through a
 * Deflater. close() closes whichever stream the mode chose.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class DeflateCodec implements Closeable {
    public final int mode;
    public final Closeable stream;
    public final boolean nowrap;
    public final Buffer buffer;
    public final Object codec;

    public DeflateCodec(int mode, boolean nowrap) {
        this.mode = mode;
        this.nowrap = nowrap;
        switch (mode) {
            case 1:
                Buffer inflateBuffer = new Buffer();
                this.buffer = inflateBuffer;
                // true reads raw deflate data with no zlib header or checksum.
                Inflater inflater = new Inflater(true);
                this.codec = inflater;
                this.stream = new InflaterSource(new RealBufferedSource(inflateBuffer), inflater);
                return;
            default:
                Buffer deflateBuffer = new Buffer();
                this.buffer = deflateBuffer;
                // Level -1 is the library's default compression level, and true writes raw deflate
                // without a header or checksum.
                Deflater deflater = new Deflater(-1, true);
                this.codec = deflater;
                this.stream = new DeflaterSink(deflateBuffer, deflater);
                return;
        }
    }

    @Override
    public final void close() throws IOException {
        // Mode 1 holds an InflaterSource and other modes a DeflaterSink.
        switch (this.mode) {
            case 1:
                ((InflaterSource) this.stream).close();
                return;
            default:
                ((DeflaterSink) this.stream).close();
                return;
        }
    }
}
