package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * Every method that takes a byte count, and the other fixed-size reads, declare EOFException for
 * input that ends before enough bytes arrive.
 */
public interface BufferedSource extends ReadableSource, ReadableByteChannel {
    /**
     * The buffer that holds what has been read from the underlying source but not consumed.
     */
    Buffer getBuffer();

    boolean exhausted();

    long indexOf(byte b);

    /**
     * The search is limited to the range from fromIndex to toIndex.
     */
    long indexOf(byte b, long fromIndex, long toIndex);

    void copyTo(long byteCount, Buffer sink) throws EOFException;

    ByteString readByteString(long byteCount) throws EOFException;

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8Line() throws EOFException;

    /**
     * Returns an int for the given options list.
     */
    int select(ByteStringOptions options);

    InputStream inputStream();

    byte readByte() throws EOFException;

    int readInt() throws EOFException;

    long readLong() throws EOFException;

    short readShort() throws EOFException;

    void readFully(byte[] sink) throws EOFException;

    /**
     * Unlike the read methods, this consumes nothing.
     */
    void require(long byteCount) throws EOFException;

    long readDecimalLong() throws EOFException;

    void skip(long byteCount) throws EOFException;

    /**
     * Unlike the other reads, this declares no EOFException.
     */
    String readString(Charset charset);

    /**
     * The next line, ending in "\n" or "\r\n" within limit bytes; EOFException (unchecked)
     * otherwise.
     */
    String readUtf8LineStrict(long limit);

    /**
     * Hex digits, either case, read as an unsigned long: the size line of an HTTP chunk.
     */
    long readHexadecimalUnsignedLong();

    /**
     * Redeclared without the IOException of Closeable and ReadableByteChannel, so a caller needs
     * no catch.
     */
    @Override
    void close();
}
