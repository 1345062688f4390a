package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Random;

/**
 * Writes client frames (RFC 6455): FIN and opcode, the mask bit with a 7-bit, 16-bit or 64-bit
 * payload length, a fresh random 4-byte masking key, then the payload XORed with that key. With
 * permessage-deflate, messages of at least minimumDeflateSize bytes are compressed and flagged
 * RSV1. Writes come from one thread at a time (the writer task, or a ping).
 */
public final class WebSocketFrameWriter implements Closeable {
    // The deflate output of a sync flush ends with this empty block, which the message leaves out.
    public static final ByteString EMPTY_DEFLATE_BLOCK = ByteString.decodeHex("0000ffff");

    public final BufferedSink sink;
    public final Random random;
    public final boolean perMessageDeflate;
    public final boolean noContextTakeover;
    public final long minimumDeflateSize;
    public final Buffer payload = new Buffer();
    public final byte[] maskKey = new byte[4];
    public final ByteCursor maskCursor = new ByteCursor();
    /**
     * Created on the first compressed message only.
     */
    public DeflateCodec deflater;
    public boolean writerClosed;

    public WebSocketFrameWriter(BufferedSink sink, Random random, boolean perMessageDeflate, boolean noContextTakeover, long minimumDeflateSize) {
        this.sink = sink;
        this.random = random;
        this.perMessageDeflate = perMessageDeflate;
        this.noContextTakeover = noContextTakeover;
        this.minimumDeflateSize = minimumDeflateSize;
    }

    /**
     * Null when code may be sent in a close frame, else why not: codes below 1000 or from 5000
     * are invalid; 1004, 1005, 1006 and 1015 to 2999 are reserved.
     */
    public static String closeCodeError(int code) {
        if (code < 1000 || code >= 5000) {
            return "Code must be in range [1000,5000): " + code;
        }
        if (code >= 1004 && code <= 1006 || code >= 1015 && code <= 2999) {
            return "Code " + code + " is reserved and may not be used.";
        }
        return null;
    }

    /**
     * A ping (9), pong (10) or close (8). Control payloads are limited to 125 bytes; after a close
     * frame nothing more may be written.
     */
    public final synchronized void writeControlFrame(int opcode, ByteString data) throws IOException {
        if (this.writerClosed) {
            throw new IOException("closed");
        }
        if (data.size() > 125) {
            throw new IllegalArgumentException("Payload size must be less than or equal to 125");
        }
        // payload is empty between frames, because writeFrame drains it.
        this.payload.write(data);
        writeFrame(opcode | 128);
        if (opcode == 8) {
            // After a close frame, every further write throws.
            this.writerClosed = true;
        }
    }

    /**
     * A whole text (1) or binary (2) message in one frame.
     */
    public final synchronized void writeMessageFrame(int opcode, ByteString data) throws IOException {
        if (this.writerClosed) {
            throw new IOException("closed");
        }
        int firstByte = opcode | 128;
        this.payload.write(data);
        // The size is compared before compression. With minimumDeflateSize 1024, a 1023-byte
        // message goes out uncompressed.
        if (this.perMessageDeflate && data.size() >= this.minimumDeflateSize) {
            deflatePayload();
            // 64 is RSV1. The message is a single frame, so the flag sits on its first and only
            // frame.
            firstByte |= 64;
        }
        writeFrame(firstByte);
    }

    /**
     * Replaces payload with its compressed form: one sync-flushed deflate run without the
     * trailing empty block. Without context takeover each message starts a fresh compressor.
     */
    public final void deflatePayload() {
        DeflateCodec codec = this.deflater;
        if (codec == null) {
            codec = new DeflateCodec(0, true);
            this.deflater = codec;
        }
        if (this.noContextTakeover) {
            ((java.util.zip.Deflater) codec.codec).reset();
        }
        DeflaterSink deflaterSink = (DeflaterSink) codec.stream;
        deflaterSink.writeFrame(this.payload.size, this.payload);
        deflaterSink.flush();
        Buffer compressed = codec.buffer;
        // For example, 20 compressed bytes ending in 00 00 FF FF send 16 bytes; the 4 skipped
        // bytes leave the codec buffer empty for the next message.
        if (compressed.size >= 4 && compressed.rangeEquals(compressed.size - 4, EMPTY_DEFLATE_BLOCK)) {
            this.payload.writeFrame(compressed.size - 4, compressed);
            compressed.skip(4);
        } else {
            // Not a sync-flush ending: an empty stored block is appended and its last four bytes
            // left out, which leaves one 0 byte.
            this.payload.writeFrame(compressed.size, compressed);
            this.payload.writeByte(0);
        }
    }

    /**
     * Header, masking key and masked payload; payload is empty afterwards.
     */
    private void writeFrame(int firstByte) throws IOException {
        long length = this.payload.size;
        this.sink.writeByte(firstByte);
        // 128 is the mask bit, which every client frame carries. For example, 300 bytes are sent
        // as 0xFE (128|126) followed by 0x012C.
        if (length <= 125) {
            this.sink.writeByte(128 | (int) length);
        } else if (length <= 65535) {
            this.sink.writeByte(128 | 126);
            this.sink.writeShort((int) length);
        } else {
            this.sink.writeByte(128 | 127);
            this.sink.writeLong(length);
        }
        // A fresh key for every frame, written even when the payload is empty.
        this.random.nextBytes(this.maskKey);
        this.sink.write(this.maskKey);
        if (length > 0) {
            // The payload is masked in place in its buffer before it is written.
            this.payload.readAndWriteUnsafe(this.maskCursor);
            this.maskCursor.seek(0L);
            ChatLayouts.toggleMask(this.maskCursor, this.maskKey);
            this.maskCursor.close();
            this.sink.writeFrame(length, this.payload);
        }
        // Flushed after every frame.
        this.sink.flush();
    }

    @Override
    public final void close() throws IOException {
        DeflateCodec codec = this.deflater;
        if (codec != null) {
            codec.close();
        }
    }
}
