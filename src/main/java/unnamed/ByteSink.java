/*
 * Write-side byte sink contract that joins ByteSinkBase with WritableByteChannel; every write
 * method returns the sink so calls can be chained, with separate emit and flush steps.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface ByteSink extends ByteSinkBase, WritableByteChannel {
    ByteSink emit();

    Buffer emitCompleteSegments();

    @Override
    void flush();

    ByteSink writeByteString(ByteString byteString);

    ByteSink writeDecimalLong(long value);

    ByteSink writeHexLong(long value);

    ByteSink writeInt(int i);

    ByteSink writeShort(int i);

    ByteSink writeUtf8(String str);

    ByteSink writeRange(byte[] bArr, int i);

    ByteSink write(byte[] bArr);

    ByteSink writeByte(int i);
}
