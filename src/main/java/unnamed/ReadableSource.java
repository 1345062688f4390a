/*
 * Closeable byte source that reads into a Buffer and exposes its Timeout.
 */
package unnamed;

import java.io.Closeable;

public interface ReadableSource extends Closeable {
    long read(long byteCount, Buffer buffer);

    Timeout timeout();
}
