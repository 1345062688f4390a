package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.Inflater;

import org.junit.Test;

/** Client frames as the websocket writes them, and server frames the reader must refuse. */
public class WebSocketFrameTest {
    private final Buffer wire = new Buffer();

    private WebSocketFrameWriter writer(boolean deflate) {
        // A fixed seed gives the same mask keys on every run.
        return new WebSocketFrameWriter(new BufferedSink(this.wire), new Random(7), deflate, false, 0L);
    }

    /** Reads one client frame off the wire: {first byte, unmasked payload}. Client frames are masked. */
    private Object[] readClientFrame() {
        int b0 = this.wire.readByte() & 255;
        int b1 = this.wire.readByte() & 255;
        assertTrue("client frames are masked", (b1 & 128) != 0);
        // The low 7 bits give the length. 126 means a 16-bit length follows, 127 a 64-bit one.
        long length = b1 & 127;
        if (length == 126) {
            length = this.wire.readShort() & 65535;
        } else if (length == 127) {
            length = this.wire.readLong();
        }
        byte[] key = this.wire.readByteArray(4);
        byte[] payload = this.wire.readByteArray(length);
        for (int i = 0; i < payload.length; i++) {
            // Unmask: XOR each byte with key byte i mod 4.
            payload[i] ^= key[i % 4];
        }
        return new Object[]{b0, payload};
    }

    @Test
    public void messagesGoOutMaskedWithAFreshKey() throws Exception {
        WebSocketFrameWriter writer = writer(false);
        // 26 JSON bytes plus 200 make 226, over 125, so the frame takes the 16-bit length form.
        String text = "{\"type\":\"connection_init\"}" + "x".repeat(200);
        writer.writeMessageFrame(1, ByteString.encodeUtf8(text));
        byte[] raw = this.wire.snapshot().data;
        Object[] frame = readClientFrame();
        // 0x81: FIN set, opcode 1 (text).
        assertEquals(0x81, frame[0]);
        assertEquals(text, new String((byte[]) frame[1], StandardCharsets.UTF_8));
        // 2 header bytes, a 16-bit length, the key: the payload on the wire is not the text.
        assertFalse(new String(raw, 8, raw.length - 8, StandardCharsets.UTF_8).equals(text));
    }

    @Test
    public void controlFramesOver125BytesAreRefused() throws Exception {
        try {
            // Opcode 9 is a ping, and 126 bytes is one over the control frame limit.
            writer(false).writeControlFrame(9, ByteString.of(new byte[126]));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, this.wire.size);
        // A server ping of 126 bytes: 0x89, then the 16-bit length form.
        Buffer server = new Buffer().writeByte(0x89).writeByte(126).writeShort(126).write(new byte[126]);
        try {
            new WebSocketFrameReader(new RealBufferedSource(server), null, false).processNextFrame();
            fail();
        } catch (ProtocolException expected) {
            assertEquals("Control frame must be less than 125B.", expected.getMessage());
        }
    }

    @Test
    public void maskedServerFramesAreRefused() throws Exception {
        // The mask bit is set with length 2, and four key bytes come before "hi".
        Buffer server = new Buffer().writeByte(0x81).writeByte(0x80 | 2).write(new byte[]{1, 2, 3, 4, 'h', 'i'});
        try {
            new WebSocketFrameReader(new RealBufferedSource(server), null, false).processNextFrame();
            fail();
        } catch (ProtocolException expected) {
            assertEquals("Server-sent frames must not be masked.", expected.getMessage());
        }
    }

    @Test
    public void deflatedMessagesInflateToTheOriginal() throws Exception {
        WebSocketFrameWriter writer = writer(true);
        String first = "{\"id\":\"1\",\"type\":\"subscribe\",\"payload\":{\"query\":\"" + "chatThreadUserEvents ".repeat(50) + "\"}}";
        String second = first.replace("subscribe", "complete");
        writer.writeMessageFrame(1, ByteString.encodeUtf8(first));
        writer.writeMessageFrame(1, ByteString.encodeUtf8(second));
        // One raw-deflate inflater (no zlib header) serves both frames, so the second may refer
        // back to the first's data.
        Inflater inflater = new Inflater(true);
        for (String text : new String[]{first, second}) {
            Object[] frame = readClientFrame();
            // FIN, RSV1 (compressed), text.
            assertEquals(0xc1, frame[0]);
            byte[] payload = (byte[]) frame[1];
            assertTrue(payload.length < text.length());
            byte[] input = new byte[payload.length + 4];
            System.arraycopy(payload, 0, input, 0, payload.length);
            // The sender drops the 00 00 ff ff tail of each message. It is put back so the
            // inflater can finish the block.
            System.arraycopy(new byte[]{0, 0, -1, -1}, 0, input, payload.length, 4);
            inflater.setInput(input);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            while (!inflater.needsInput()) {
                out.write(chunk, 0, inflater.inflate(chunk));
            }
            assertEquals(text, out.toString(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void hpackHeaderBlockReadsBack() throws Exception {
        Buffer block = new Buffer();
        HpackEncoder encoder = new HpackEncoder(block);
        java.util.ArrayList headers = new java.util.ArrayList();
        headers.add(new HeaderField(":method", "GET"));
        headers.add(new HeaderField(":scheme", "http"));
        headers.add(new HeaderField(":path", "/"));
        headers.add(new HeaderField(":authority", "www.example.com"));
        headers.add(new HeaderField("custom-key", "custom-value"));
        encoder.writeHeaders(headers);
        // RFC 7541 C.4.1: indexed :method, :scheme, :path; the authority Huffman coded. The
        // authority is a pseudo-header, so it goes without indexing (0x01), not as C.4.1's 0x41.
        assertEquals("828684018cf1e3c2e5f23a6ba0ab90f4ff408825a849e95ba97d7f8925a849e95bb8e8b4bf", block.snapshot().hex());
        java.util.List decoded = new HpackReader().read(block);
        assertEquals(headers.toString(), decoded.toString());
        // The same headers again: custom-key: custom-value is in the dynamic table now (index 62).
        encoder.writeHeaders(headers);
        // The reader has consumed the first block, so the buffer now holds only the second.
        assertEquals("828684018cf1e3c2e5f23a6ba0ab90f4ffbe", block.readByteString().hex());
    }

    /** A small HPACK decoder (RFC 7541) for the encoder's output. */
    static final class HpackReader {
        final java.util.ArrayList dynamic = new java.util.ArrayList();

        java.util.List read(Buffer in) {
            java.util.ArrayList out = new java.util.ArrayList();
            while (in.size > 0) {
                int b = in.readByte() & 255;
                // 1xxxxxxx is an indexed field with a 7-bit prefix index.
                if ((b & 128) != 0) {
                    out.add(entry(integer(in, b, 127)));
                } else if ((b & 224) == 32) {
                    integer(in, b, 31);
                } else {
                    // 01xxxxxx is a literal added to the table, with a 6-bit index. Otherwise it
                    // is 0000 or 0001, never added, with a 4-bit index.
                    boolean indexing = (b & 64) != 0;
                    int index = indexing ? integer(in, b, 63) : integer(in, b, 15);
                    String name = index == 0 ? string(in) : ((HeaderField) entry(index)).name.utf8();
                    HeaderField field = new HeaderField(name, string(in));
                    if (indexing) {
                        // The newest entry goes first, so it takes index 62.
                        this.dynamic.add(0, field);
                    }
                    out.add(field);
                }
            }
            return out;
        }

        Object entry(int index) {
            // Indexes from 1 to the static table's length are static. Later ones count into the
            // dynamic table, newest first.
            return index <= StaticTable.STATIC_TABLE.length ? StaticTable.STATIC_TABLE[index - 1] : this.dynamic.get(index - StaticTable.STATIC_TABLE.length - 1);
        }

        /**
         * RFC 7541 prefix integer: a prefix below the mask is the value itself. Otherwise 7-bit
         * groups follow, low first, while the top bit is set. With mask 31, the bytes 31, 154, 10
         * give 31 + 26 + 10 * 128 = 1337.
         */
        static int integer(Buffer in, int first, int mask) {
            int value = first & mask;
            if (value < mask) {
                return value;
            }
            int shift = 0;
            int b;
            do {
                b = in.readByte() & 255;
                value += (b & 127) << shift;
                shift += 7;
            } while ((b & 128) != 0);
            return value;
        }

        static String string(Buffer in) {
            // The top bit flags Huffman, and the low 7 bits start the length.
            int b = in.readByte() & 255;
            byte[] bytes = in.readByteArray(integer(in, b, 127));
            if ((b & 128) == 0) {
                return new String(bytes, StandardCharsets.UTF_8);
            }
            // Huffman: walk the bits until they spell one of the codes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            long code = 0;
            int length = 0;
            for (byte value : bytes) {
                for (int bit = 7; bit >= 0; bit--) {
                    code = code << 1 | (value >> bit & 1);
                    length++;
                    // Codes are prefix-free, so the first match is the symbol. The trailing
                    // padding bits match no code and are dropped.
                    for (int symbol = 0; symbol < 256; symbol++) {
                        if (HuffmanCodes.CODE_LENGTHS[symbol] == length && HuffmanCodes.CODES[symbol] == code) {
                            out.write(symbol);
                            code = 0;
                            length = 0;
                            break;
                        }
                    }
                }
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
