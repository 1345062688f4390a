/*
 * Immutable holder that wraps a single ByteString reference in a final field.
 */
package unnamed;

public final class BufferHolder {
    public final ByteString buffer;

    public BufferHolder(ByteString byteString) {
        this.buffer = byteString;
    }
}
