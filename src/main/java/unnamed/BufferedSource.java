package unnamed;

import java.nio.charset.Charset;

/**
 * A buffered source as most callers hold it: the members of BufferedSource2 redeclared without
 * checked exceptions (an early end still throws EOFException, unchecked), and the line, hex and
 * look-ahead reads the HTTP code needs. Buffer and ResponseMeta implement it.
 */
public interface BufferedSource extends BufferedSource2 {
    /**
     * The buffer that holds what has been read from the underlying source but not consumed.
     */
    Buffer getBuffer();

    boolean exhausted();

    long indexOf(byte b);

    long indexOf(byte b, long fromIndex, long toIndex);

    String readUtf8LineStrict();

    String readUtf8LineStrict(long limit);

    long readHexadecimalUnsignedLong();

    byte[] readByteArray();

    byte[] readByteArray(long byteCount);

    String readUtf8();

    ByteString readByteString();

    int read(byte[] sink, int offset, int byteCount);

    @Override
    void copyTo(long byteCount, Buffer sink);

    @Override
    ByteString readByteString(long byteCount);

    @Override
    String readUtf8(long byteCount);

    @Override
    String readUtf8Line();

    @Override
    byte readByte();

    @Override
    int readInt();

    @Override
    long readLong();

    @Override
    short readShort();

    @Override
    void readFully(byte[] sink);

    @Override
    void require(long byteCount);

    @Override
    long readDecimalLong();

    @Override
    void skip(long byteCount);

    @Override
    String readString(Charset charset);

    @Override
    void close();
}
