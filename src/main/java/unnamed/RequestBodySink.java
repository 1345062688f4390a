package unnamed;

/**
 * Writes a request body into the connection's sink: kind 0 as it comes (its length was sent in
 * Content-Length), kind 1 as chunks, each a hex size line, the bytes and a line break, ended by a
 * zero-size chunk on close.
 */
public final class RequestBodySink implements ByteSinkBase {
    public final Http1ExchangeCodec codec;
    public final int kind;
    public final ForwardingTimeout timeout;
    public boolean closed;

    public RequestBodySink(Http1ExchangeCodec codec, int kind) {
        this.codec = codec;
        this.kind = kind;
        // This timeout forwards to the sink's own timeout, and close() detaches it again.
        this.timeout = new ForwardingTimeout(codec.sink.buffer());
    }

    @Override
    public final void writeFrame(long byteCount, Buffer source) {
        // Writing after close fails. Flushing or closing again does nothing.
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        BufferedSink sink = this.codec.sink;
        switch (this.kind) {
            case 1:
                // An empty chunk would read as the end of the body.
                if (byteCount == 0L) {
                    return;
                }
                // The chunk size is written in hex. For example, 26 bytes start with the line
                // "1a\r\n".
                sink.writeHexLong(byteCount);
                sink.writeUtf8("\r\n");
                sink.writeFrame(byteCount, source);
                sink.writeUtf8("\r\n");
                break;
            default:
                sink.writeFrame(byteCount, source);
                break;
        }
    }

    @Override
    public final Timeout buffer() {
        return this.timeout;
    }

    @Override
    public final void flush() {
        // Once the body is closed, flushing no longer reaches the connection.
        if (this.closed) {
            return;
        }
        this.codec.sink.flush();
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.kind == 1) {
            // A zero-size chunk followed by an empty trailer line tells the server the chunked
            // body is complete.
            this.codec.sink.writeUtf8("0\r\n\r\n");
        }
        this.codec.detachTimeout(this.timeout);
        // The timeout is detached before the state moves on, so the codec's sink is no longer
        // governed by this body's timeout.
        this.codec.state = 3;
    }
}
