/*
 * Contract for a byte sink that takes frames from a Buffer, exposes a Timeout, and can be flushed
 * and closed.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

public interface ByteSinkBase extends Closeable, Flushable {

    void writeFrame(long byteCount, Buffer source);

    Timeout buffer();

    @Override
    void flush();

    @Override
    void close();
}
