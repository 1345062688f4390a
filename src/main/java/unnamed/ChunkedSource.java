/*
 * Reads an HTTP/1.1 chunked response body through the exchange's buffered source. Each chunk
 * starts with a hexadecimal size line, which is read only when the current chunk is used up. A
 * zero-size chunk ends the body: the trailers are then read and passed to the cookie jar, and the
 * exchange is completed. bytesRemaining is -1 before the first size line and counts down to 0
 * within a chunk.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class ChunkedSource extends ResponseBodySource {
    public final RequestUrl url;
    public long bytesRemaining;
    public boolean hasMoreChunks;
    public final Http1ExchangeCodec exchange;

    public ChunkedSource(Http1ExchangeCodec responseExchange, RequestUrl requestUrl) {
        super(responseExchange);
        this.exchange = responseExchange;
        this.url = requestUrl;
        this.hasMoreChunks = true;
        this.bytesRemaining = -1;
    }

    @Override
    public final long read(long j, Buffer buffer) {
        String str;
        if (!this.closed) {
            if (!this.hasMoreChunks) {
                return -1;
            }
            long j2 = this.bytesRemaining;
            RealBufferedSource bufferedSource2 = this.exchange.source;
            // 0 means the last chunk's data is used up, so the line break after it is read off
            // before the next size line; -1 means no size has been read yet and there is nothing
            // to skip.
            if (j2 == 0 || j2 == -1) {
                if (j2 != -1) {
                    bufferedSource2.readUtf8Line();
                }
                try {
                    this.bytesRemaining = bufferedSource2.readHexadecimalUnsignedLong();
                    str = StringUtils.trim(bufferedSource2.readUtf8Line()).toString();
                } catch (NumberFormatException e) {
                    throw rethrow(new ProtocolException(e.getMessage()));
                }
                // A size line of "1a" or "1a;ext=v" gives 26 bytes; a negative size, or any text
                // after the digits other than ';' extensions, is a protocol error.
                if (this.bytesRemaining >= 0 && (str.length() <= 0 || StringExtensions.startsWithOptionalIgnoreCase(str, ";", false))) {
                    if (this.bytesRemaining == 0) {
                        this.hasMoreChunks = false;
                        this.exchange.trailers = this.exchange.readHeaders();
                        Address address = this.exchange.address;
                        CookieStorage cookieJar = address.cookieJar;
                        Headers trailers = this.exchange.trailers;
                        HeaderSupport.receiveHeaders(cookieJar, this.url, trailers);
                        complete();
                    }
                    if (!this.hasMoreChunks) {
                        return -1;
                    }
                } else {
                    throw rethrow(new ProtocolException("expected chunk size and optional extensions but was \"" + this.bytesRemaining + str + "\""));
                }
            }
            // Reads at most j bytes and never past the end of the current chunk.
            long read = super.read(Math.min(j, this.bytesRemaining), buffer);
            if (read != -1) {
                this.bytesRemaining -= read;
                return read;
            }
            // A -1 from the underlying read in the middle of a chunk means the stream ended early,
            // so the connection is canceled and the exchange completed before the exception is
            // thrown.
            this.exchange.connection.cancel();
            ProtocolException protocolException = new ProtocolException("unexpected end of stream");
            complete();
            throw rethrow(protocolException);
        }
        // Reading after close throws IllegalStateException.
        KeyedTask.throwState("closed");
        return 0;
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        // Only a body with chunks left needs draining; if HttpUtils.discard does not report
        // success, the connection is canceled and the exchange completed.
        if (this.hasMoreChunks) {
            boolean discarded;
            try {
                discarded = HttpUtils.discard(this, 100);
            } catch (Exception e) {
                // an I/O failure while draining counts as not discarded
                if (!(e instanceof IOException)) {
                    throw e;
                }
                discarded = false;
            }
            if (!discarded) {
                this.exchange.connection.cancel();
                complete();
            }
        }
        this.closed = true;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
