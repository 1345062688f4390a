package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.zip.Inflater;

/**
 * Reads server frames (RFC 6455) and reports them to the socket: control frames (close, ping,
 * pong) one by one, data frames as whole messages joined from their continuation frames, with
 * control frames allowed in between. Server frames must not be masked; RSV1 marks a
 * permessage-deflate message and is allowed only when that was agreed.
 */
public final class WebSocketFrameReader implements Closeable {
    // Appended to each compressed message to make it a complete sync-flushed deflate run.
    public static final ByteString EMPTY_DEFLATE_BLOCK = WebSocketFrameWriter.EMPTY_DEFLATE_BLOCK;

    public final BufferedSource source;
    public final WebSocketConnection socket;
    public final boolean perMessageDeflate;
    public final Buffer controlFrameBuffer = new Buffer();
    public final Buffer messageFrameBuffer = new Buffer();
    /**
     * Created on the first compressed message only.
     */
    public DeflateCodec inflater;
    public boolean closed;
    public int opcode;
    public long frameLength;
    public boolean isFinalFrame;
    public boolean isControlFrame;
    public boolean readingCompressedMessage;

    public WebSocketFrameReader(BufferedSource source, WebSocketConnection socket, boolean perMessageDeflate) {
        this.source = source;
        this.socket = socket;
        this.perMessageDeflate = perMessageDeflate;
    }

    /**
     * Reads one control frame, or one whole message, and reports it.
     */
    public final void processNextFrame() throws IOException {
        readHeader();
        if (this.isControlFrame) {
            readControlFrame();
        } else {
            readMessage();
        }
    }

    private void readHeader() throws IOException {
        if (this.closed) {
            throw new IOException("closed");
        }
        // The header byte is taken as unsigned, 0 to 255.
        int b0 = this.source.readByte() & 255;
        // The low 4 bits are the opcode. Opcodes 8 to 15, which have bit 8 set, are control
        // frames.
        this.opcode = b0 & 15;
        this.isFinalFrame = (b0 & 128) != 0;
        this.isControlFrame = (b0 & 8) != 0;
        boolean rsv1 = (b0 & 64) != 0;
        if (this.isControlFrame && !this.isFinalFrame) {
            throw new ProtocolException("Control frames must be final.");
        }
        if (rsv1) {
            // RSV1 is the compression flag, on the first frame of a data message only.
            if (this.isControlFrame || this.opcode == 0 || !this.perMessageDeflate) {
                throw new ProtocolException("Unexpected rsv1 flag");
            }
        }
        // Only the first frame of a message sets the compression flag; continuation frames keep
        // it.
        if (!this.isControlFrame && this.opcode != 0) {
            this.readingCompressedMessage = rsv1;
        }
        if ((b0 & 32) != 0) {
            throw new ProtocolException("Unexpected rsv2 flag");
        }
        if ((b0 & 16) != 0) {
            throw new ProtocolException("Unexpected rsv3 flag");
        }
        int b1 = this.source.readByte() & 255;
        if ((b1 & 128) != 0) {
            throw new ProtocolException("Server-sent frames must not be masked.");
        }
        // A 7-bit length, where 126 means a 16-bit length follows and 127 a 64-bit one. For
        // example, a 300-byte payload is sent as 126 followed by 0x012C.
        long length = b1 & 127;
        if (length == 126) {
            length = this.source.readShort() & 65535;
        } else if (length == 127) {
            length = this.source.readLong();
            // A 64-bit length with the top bit set reads as a negative long.
            if (length < 0) {
                throw new ProtocolException("Frame length 0x" + Long.toHexString(length) + " > 0x7FFFFFFFFFFFFFFF");
            }
        }
        this.frameLength = length;
        if (this.isControlFrame && length > 125) {
            throw new ProtocolException("Control frame must be less than 125B.");
        }
    }

    private void readControlFrame() throws IOException {
        if (this.frameLength > 0) {
            // The whole payload is buffered before parsing; each case below drains the buffer
            // again.
            this.source.copyTo(this.frameLength, this.controlFrameBuffer);
        }
        switch (this.opcode) {
            case 8: {
                // Close: an optional 2-byte code and a UTF-8 reason; no code means 1005.
                int code = 1005;
                String reason = "";
                long size = this.controlFrameBuffer.size;
                // One byte cannot hold the 2-byte code.
                if (size == 1) {
                    throw new ProtocolException("Malformed close payload length of 1.");
                }
                if (size != 0) {
                    code = this.controlFrameBuffer.readShort() & 65535;
                    reason = this.controlFrameBuffer.readUtf8();
                    // A reserved or out-of-range code from the peer is a protocol error. The 1005
                    // default is never checked, because it is only used when the code is absent.
                    String codeError = WebSocketFrameWriter.closeCodeError(code);
                    if (codeError != null) {
                        throw new ProtocolException(codeError);
                    }
                }
                // Set before the callback, so any later read throws "closed".
                this.closed = true;
                this.socket.onReadClose(code, reason);
                return;
            }
            case 9:
                this.socket.onReadPing(this.controlFrameBuffer.readByteString());
                return;
            case 10:
                this.socket.onReadPong(this.controlFrameBuffer.readByteString());
                return;
            default:
                throw new ProtocolException("Unknown control opcode: " + Integer.toHexString(this.opcode));
        }
    }

    /**
     * A text (1) or binary (2) frame and its continuations (0) up to the final one.
     */
    private void readMessage() throws IOException {
        int messageOpcode = this.opcode;
        if (messageOpcode != 1 && messageOpcode != 2) {
            throw new ProtocolException("Unknown opcode: " + Integer.toHexString(messageOpcode));
        }
        while (true) {
            if (this.closed) {
                throw new IOException("closed");
            }
            if (this.frameLength > 0) {
                // Each fragment's payload is appended; the buffer is emptied when the whole
                // message is read out.
                this.source.copyTo(this.frameLength, this.messageFrameBuffer);
            }
            if (this.isFinalFrame) {
                break;
            }
            // Control frames may come between the fragments of a message.
            do {
                readHeader();
                if (this.isControlFrame) {
                    readControlFrame();
                }
            } while (this.isControlFrame && !this.closed);
            // The peer closed in the middle of a message, so the partial message is never
            // reported.
            if (this.closed) {
                return;
            }
            if (this.opcode != 0) {
                throw new ProtocolException("Expected continuation opcode. Got: " + Integer.toHexString(this.opcode));
            }
        }
        if (this.readingCompressedMessage) {
            inflateMessage();
        }
        if (messageOpcode == 1) {
            this.socket.onReadMessage(this.messageFrameBuffer.readUtf8());
        } else {
            this.socket.onReadMessage(this.messageFrameBuffer.readByteString());
        }
    }

    /**
     * Inflates messageFrameBuffer in place. The inflater keeps its window from message to
     * message, as the peer's compressor may refer back to earlier messages.
     */
    private void inflateMessage() {
        DeflateCodec codec = this.inflater;
        if (codec == null) {
            codec = new DeflateCodec(1, true);
            this.inflater = codec;
        }
        Inflater inflater = (Inflater) codec.codec;
        // The compressed bytes move into the codec's buffer, which leaves messageFrameBuffer empty
        // to take the inflated output.
        codec.buffer.writeFrame(this.messageFrameBuffer.size, this.messageFrameBuffer);
        codec.buffer.write(EMPTY_DEFLATE_BLOCK);
        // The byte count where this message ends. For example, 500 bytes read earlier, plus 40 for
        // the message and 4 for the block, gives 544.
        long end = inflater.getBytesRead() + codec.buffer.size;
        InflaterSource inflaterSource = (InflaterSource) codec.stream;
        // Inflates until the inflater has taken every byte of the message.
        while (inflater.getBytesRead() < end && !inflater.finished()) {
            inflaterSource.readOrInflate(Long.MAX_VALUE, this.messageFrameBuffer);
        }
    }

    @Override
    public final void close() throws IOException {
        DeflateCodec codec = this.inflater;
        if (codec != null) {
            codec.close();
        }
    }
}
