package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;

/**
 * Bytes read and written across the 8192-byte segment boundaries of the buffers.
 */
public class ByteStreamsTest {
    private static byte[] pattern(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The i / 251 term breaks the 256-byte period of i * 31. Byte 0 is 0, but byte 256 is
            // 1, so a chunk copied to the wrong place shows up.
            data[i] = (byte) (i * 31 + i / 251);
        }
        return data;
    }

    @Test
    public void sourceInputStreamReadsAcrossSegments() throws Exception {
        byte[] data = pattern(20000);
        // A stream source, buffered, read back through its InputStream view (SourceInputStream
        // type 1) in pieces that straddle the segment ends.
        RealBufferedSource source = new RealBufferedSource(new SourceWrapper(new ByteArrayInputStream(data), Timeout.NONE, 1));
        InputStream in = source.inputStream();
        byte[] read = new byte[data.length];
        int offset = 0;
        // One single-byte read first, so every bulk read after it starts off a segment boundary.
        read[offset++] = (byte) in.read();
        while (true) {
            // At most 3000 bytes per call. A count of 0 or -1 ends the loop.
            int count = in.read(read, offset, Math.min(3000, read.length - offset));
            if (count <= 0) {
                break;
            }
            offset += count;
        }
        assertEquals(data.length, offset);
        assertArrayEquals(data, read);
        assertEquals(-1, in.read());

        // The same bytes from a Buffer (type 0), where reads stop at each segment's end.
        Buffer buffer = new Buffer();
        // Written as 5000 bytes, then 15000 bytes.
        buffer.write(data, 0, 5000).write(data, 5000, 15000);
        InputStream bufferIn = buffer.inputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = bufferIn.read(chunk, 0, chunk.length)) != -1) {
            out.write(chunk, 0, count);
        }
        assertArrayEquals(data, out.toByteArray());
        // Reading through the stream consumes the buffer.
        assertEquals(0L, buffer.size);
    }

    @Test
    public void outputStreamSinkWritesAcrossSegments() throws Exception {
        byte[] data = pattern(100000);
        Buffer source = new Buffer().write(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AsyncTimeout timeout = new AsyncTimeout(new Socket());
        // The plain stream sink (mode 1) takes part of the buffer, ending inside a segment.
        OutputStreamSink streamSink = new OutputStreamSink(out, timeout);
        // 12345 = 8192 + 4153, so this write stops 4153 bytes into the second segment.
        streamSink.writeFrame(12345L, source);
        assertEquals(12345, out.size());
        assertEquals(100000L - 12345L, source.size);
        // The timed wrapper (mode 0) hands the rest on in chunks of about 64 KiB.
        new OutputStreamSink(timeout, streamSink).writeFrame(source.size, source);
        assertEquals(0L, source.size);
        assertArrayEquals(data, out.toByteArray());

        // A buffered sink on top keeps the partly filled segment until it is flushed.
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        BufferedSink sink = new BufferedSink(new OutputStreamSink(lines, timeout));
        for (int i = 0; i < 2000; i++) {
            // Each record is a 4-byte int, then UTF-8 text (the Cyrillic letters take 2 bytes
            // each), the decimal number, and a newline.
            sink.writeInt(i).writeUtf8("строка ").writeDecimalLong(i).writeByte('\n');
        }
        int beforeFlush = lines.size();
        sink.flush();
        // Before the flush only whole segments have gone out, so the count is a multiple of 8192.
        assertEquals(0, beforeFlush % 8192);
        Buffer back = new Buffer().write(lines.toByteArray());
        for (int i = 0; i < 2000; i++) {
            assertEquals(i, back.readInt());
            // Long.MAX_VALUE puts no limit on the line length.
            assertEquals("строка " + i, back.readUtf8LineStrict(Long.MAX_VALUE));
        }
        assertEquals(0L, back.size);
    }
}
