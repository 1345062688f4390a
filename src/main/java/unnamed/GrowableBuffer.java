package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A byte array stream whose backing array can be read without a copy.
 */
public final class GrowableBuffer extends ByteArrayOutputStream {
    public GrowableBuffer(int size) {
        super(size);
    }

    /**
     * The backing array: only its first size() bytes are valid.
     */
    public final byte[] internalArray() {
        // A later write that outgrows the array replaces it, so fetch it again after writing.
        return this.buf;
    }
}
