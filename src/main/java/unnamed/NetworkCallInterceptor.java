/*
 * Performs the network exchange for one request on a codec. It writes the headers and body, reads
 * the response headers, and wraps the response body in a counting source tied to the exchange.
 * Expect: 100-continue requests wait for the server before the body is sent, and an early final
 * response skips the body. A write failure recorded on the exchange is held back so the response
 * can still be read, and it is thrown only if reading fails too.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class NetworkCallInterceptor implements Interceptor {

    /**
     * When true, a 101 reply is returned with an empty body instead of a body read from the codec.
     */
    public final boolean webSocketUpgrade;

    public NetworkCallInterceptor(boolean webSocketUpgrade) {
        this.webSocketUpgrade = webSocketUpgrade;
    }

    @Override
    public final Response intercept(InterceptorChain chain) {
        try {
            Exchange exchange = chain.exchange;
            exchange.getClass();
            HttpCall call = exchange.call;
            Http1ExchangeCodec codec = exchange.codec;
            HttpConnection connection = exchange.connection;
            Request request = chain.request;
            ChatLayouts requestBody = (ChatLayouts) request.body;
            // Taken before the headers are written and stored as the response's sent time.
            long sentAt = System.currentTimeMillis();

            ResponseBuilder responseBuilder = null;
            IOException requestFailure = null;
            try {
                try {
                    // Each write failure is passed to trackFailure before it is rethrown.
                    codec.writeRequestHeaders(request);
                } catch (IOException ioException) {
                    exchange.trackFailure(ioException);
                    throw ioException;
                }
                // Only methods that may carry a body and actually have one take this path. Other
                // requests hand the exchange back to the call without writing a body.
                if (ChatUtilsKt.isMutatingMethod(request.method) && requestBody != null) {
                    // With "Expect: 100-continue" the body is only sent after the server agrees
                    if ("100-continue".equalsIgnoreCase(request.headers.get("Expect"))) {
                        try {
                            codec.flushRequest();
                        } catch (IOException ioException) {
                            exchange.trackFailure(ioException);
                            throw ioException;
                        }
                        // Reading with true may return null, which leaves responseBuilder null, so
                        // the body is written below. A non-null builder becomes the response and
                        // the body is skipped.
                        responseBuilder = exchange.readResponseHeaders(true);
                    }
                    if (responseBuilder == null) {
                        requestBody.getClass();
                        // The counting sink gets the declared length, and closing the buffered
                        // sink pushes the body through it.
                        long contentLength = requestBody.byteCount();
                        ByteSinkBase sink = codec.createRequestBody(request, contentLength);
                        CountingSink countingSink = new CountingSink(exchange, sink, contentLength);
                        BufferedSink bufferedSink = new BufferedSink(countingSink);
                        requestBody.consume(bufferedSink);
                        bufferedSink.close();
                    } else {
                        // The body is never written. A connection that is not multiplexed
                        // (no HTTP/2) takes no new exchanges.
                        call.finishExchange(exchange, true, false, null);
                        if (connection.http2 == null) {
                            codec.connection().noNewExchanges();
                        }
                    }
                } else {
                    call.finishExchange(exchange, true, false, null);
                }
                try {
                    codec.finishRequest();
                } catch (IOException ioException) {
                    exchange.trackFailure(ioException);
                    throw ioException;
                }
            } catch (IOException ioException) {
                // IoError instances, and failures while the exchange is not marked failed, are
                // rethrown at once. Otherwise the failure is kept and the response is still read,
                // since the server may have answered.
                if (ioException instanceof IoError) {
                    throw ioException;
                }
                if (!exchange.failed) {
                    throw ioException;
                }
                requestFailure = ioException;
            }

            try {
                // Already set when the 100-continue step returned a final response early.
                if (responseBuilder == null) {
                    responseBuilder = exchange.readResponseHeaders(false);
                    responseBuilder.getClass();
                }
                responseBuilder.request = request;
                responseBuilder.handshake = connection.handshake;
                responseBuilder.sentRequestAtMillis = sentAt;
                responseBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                Response response = responseBuilder.build();
                int code = response.code;
                // Codes 100 and 102 to 199 are interim, so the headers after one such reply are
                // read as the response; only one interim reply is skipped. Code 101 is left for
                // the upgrade check below.
                if (code == 100 || 102 <= code && code < 200) {
                    ResponseBuilder interimBuilder = exchange.readResponseHeaders(false);
                    interimBuilder.getClass();
                    interimBuilder.request = request;
                    interimBuilder.handshake = connection.handshake;
                    interimBuilder.sentRequestAtMillis = sentAt;
                    interimBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                    response = interimBuilder.build();
                    code = response.code;
                }
                Response finalResponse;
                if (this.webSocketUpgrade && code == 101) {
                    ResponseBuilder builder = response.newBuilder();
                    builder.body = HttpUtils.EMPTY_RESPONSE;
                    finalResponse = builder.build();
                } else {
                    ResponseBuilder builder = response.newBuilder();
                    SourceResponseBody body;
                    try {
                        String contentType = Response.header(response, "Content-Type");
                        // The body is read from the codec and counted against the reported length
                        // through the exchange.
                        long contentLength = codec.reportedContentLength(response);
                        ReadableSource source = codec.openResponseBody(response);
                        CountingSource countingSource = new CountingSource(exchange, source, contentLength);
                        body = new SourceResponseBody(contentType, contentLength, new RealBufferedSource(countingSource));
                    } catch (IOException ioException) {
                        exchange.trackFailure(ioException);
                        throw ioException;
                    }
                    builder.body = body;
                    finalResponse = builder.build();
                }
                Request finalRequest = finalResponse.request;
                finalRequest.getClass();
                // Connection: close on either the request or the response stops the connection
                // from taking further exchanges.
                if ("close".equalsIgnoreCase(finalRequest.headers.get("Connection")) || "close".equalsIgnoreCase(Response.header(finalResponse, "Connection"))) {
                    codec.connection().noNewExchanges();
                }
                // 204 and 205 must carry no content. A positive length, such as Content-Length 12
                // on a 204, fails with ProtocolException, while -1 (unknown) passes.
                if (code == 204 || code == 205) {
                    ResponseBody responseBody = finalResponse.body;
                    if ((responseBody != null ? responseBody.contentLength() : -1L) > 0L) {
                        ResponseBody reportedBody = finalResponse.body;
                        throw new ProtocolException(new StringBuilder("HTTP ").append(code).append(" had non-zero Content-Length: ").append(reportedBody != null ? Long.valueOf(reportedBody.contentLength()) : null).toString());
                    }
                }
                return finalResponse;
            } catch (IOException ioException) {
                // A held request failure takes priority and carries the read failure as
                // suppressed.
                if (requestFailure != null) {
                    ViewFactory.addSuppressed(requestFailure, ioException);
                    throw requestFailure;
                }
                throw ioException;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lets intercept rethrow checked exceptions without declaring them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
