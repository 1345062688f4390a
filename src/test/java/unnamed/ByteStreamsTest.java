package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
            data[i] = (byte) (i * 31 + i / 251);
        }
        return data;
    }

    @Test
    public void sourceInputStreamReadsAcrossSegments() throws Exception {
        byte[] data = pattern(20000);
        // A stream source, buffered, read back through its InputStream view (SourceInputStream
        // type 1) in pieces that straddle the segment ends.
        ResponseMeta source = new ResponseMeta(new SourceWrapper(new ByteArrayInputStream(data), Timeout.NONE, 1));
        InputStream in = source.inputStream();
        byte[] read = new byte[data.length];
        int offset = 0;
        read[offset++] = (byte) in.read();
        while (true) {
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
        buffer.write(data, 0, 5000).write(data, 5000, 15000);
        InputStream bufferIn = buffer.inputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = bufferIn.read(chunk, 0, chunk.length)) != -1) {
            out.write(chunk, 0, count);
        }
        assertArrayEquals(data, out.toByteArray());
        assertEquals(0L, buffer.size);
    }

    @Test
    public void streamSinkSendsDataFramesWithinTheWindow() throws Exception {
        byte[] data = pattern(50000);
        Buffer wire = new Buffer();
        FramedStream connection = new FramedStream("test", new BufferedSink(wire), new Http2Listener() {
            @Override
            public void onStream(Http2Stream stream) {
            }
        }, TaskRunner.shared);
        Http2Stream stream = new Http2Stream(3, connection, false);
        synchronized (connection) {
            connection.streams.put(3, stream);
        }
        stream.writeBytesMaximum = 20000;
        Buffer source = new Buffer().write(data);
        Thread writer = new Thread(() -> {
            stream.sink.writeFrame(source.size, source);
            stream.sink.close();
        });
        writer.start();
        // The stream's window lets 20000 bytes out; the writer then waits for more room.
        long deadline = System.currentTimeMillis() + 5000;
        while (stream.writeBytesTotal < 20000 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertEquals(20000L, stream.writeBytesTotal);
        assertTrue(writer.isAlive());
        synchronized (stream) {
            stream.writeBytesMaximum += 30000;
            stream.notifyAll();
        }
        writer.join(5000);
        assertTrue(!writer.isAlive());

        // The wire holds DATA frames for stream 3, none over 16384 bytes, and the last one
        // (empty, sent by close) carries END_STREAM.
        Buffer received = new Buffer();
        int lastFlags = -1;
        while (wire.size > 0) {
            int length = (wire.readByte() & 255) << 16 | (wire.readByte() & 255) << 8 | (wire.readByte() & 255);
            assertEquals(0, wire.readByte());
            lastFlags = wire.readByte();
            assertEquals(3, wire.readInt());
            assertTrue(length <= 16384);
            wire.copyTo(length, received);
        }
        assertEquals(1, lastFlags);
        assertArrayEquals(data, received.readByteArray());
    }

    @Test
    public void outputStreamSinkWritesAcrossSegments() throws Exception {
        byte[] data = pattern(100000);
        Buffer source = new Buffer().write(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AsyncTimeout timeout = new AsyncTimeout(new Socket());
        // The plain stream sink (mode 1) takes part of the buffer, ending inside a segment.
        OutputStreamSink streamSink = new OutputStreamSink(out, timeout);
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
            sink.writeInt(i).writeUtf8("строка ").writeDecimalLong(i).writeByte('\n');
        }
        int beforeFlush = lines.size();
        sink.flush();
        assertEquals(0, beforeFlush % 8192);
        Buffer back = new Buffer().write(lines.toByteArray());
        for (int i = 0; i < 2000; i++) {
            assertEquals(i, back.readInt());
            assertEquals("строка " + i, back.readUtf8LineStrict());
        }
        assertEquals(0L, back.size);
    }
}
