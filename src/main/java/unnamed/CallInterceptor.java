package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import javax.net.ssl.SSLException;

/**
 * The built-in steps of a call, picked by kind: 0 retries, 1 bridges the app's request to what
 * goes on the wire, 2 connects.
 */
public final class CallInterceptor implements Interceptor {
    /**
     * Any value other than 0 and 1 connects.
     */
    public final int kind;

    public CallInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Response intercept(InterceptorChain chain) {
        try {
            switch (this.kind) {
                case 0:
                    return retry(chain);
                case 1:
                    return bridge(chain);
                default: {
                    // Opens the exchange; the following steps write and read through it.
                    Exchange exchange = chain.call.initExchange(chain);
                    // The chain is copied at the same index with the exchange attached, and goes
                    // on with the unchanged request.
                    return chain.copy(chain.index, exchange, chain.request).proceed(chain.request);
                }
            }
        } catch (Throwable thrown) {
            // intercept declares no exceptions, so checked ones leave unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A pooled connection may have been closed by the server while idle, which only shows when
     * the next exchange fails on it. Such a failure is retried once on another connection, unless
     * the call was canceled, the failure is a protocol or TLS error, or it is a timeout.
     */
    public static Response retry(InterceptorChain chain) {
        HttpCall call = chain.call;
        boolean retried = false;
        while (true) {
            // Checked before every attempt, so a cancel during the first attempt prevents the
            // retry.
            if (call.canceled) {
                throw sneakyThrow(new IOException("Canceled"));
            }
            // Turns false only once a response is in hand; the finally passes it to exitExchange
            // after every attempt.
            boolean closeExchange = true;
            try {
                Response response = chain.proceed(chain.request);
                closeExchange = false;
                return response;
            } catch (Throwable thrown) {
                boolean recoverable = thrown instanceof IOException
                        && !(thrown instanceof ProtocolException)
                        && !(thrown instanceof SSLException)
                        && !(thrown instanceof InterruptedIOException)
                        && call.reusedConnection && !retried && !call.canceled;
                if (!recoverable) {
                    throw thrown;
                }
                retried = true;
            } finally {
                call.exitExchange(closeExchange);
            }
        }
    }

    /**
     * Adds the headers the wire needs and the app leaves out: Content-Type and Content-Length (or
     * chunked Transfer-Encoding) from the body, Host and Connection: Keep-Alive. The response
     * headers go to the cookie jar.
     */
    public static Response bridge(InterceptorChain chain) {
        Request userRequest = chain.request;
        RequestBuilder requestBuilder = userRequest.newBuilder();
        ChatLayouts body = userRequest.body;
        if (body != null) {
            MediaType contentType = body.getState();
            if (contentType != null) {
                requestBuilder.header("Content-Type", contentType.toString());
            }
            long contentLength = body.byteCount();
            // -1 means the length is unknown, so the body is chunked; setting either header
            // removes the other, so both are never sent.
            if (contentLength != -1L) {
                requestBuilder.header("Content-Length", Long.toString(contentLength));
                requestBuilder.headerBuilder.removeHeader("Transfer-Encoding");
            } else {
                requestBuilder.header("Transfer-Encoding", "chunked");
                requestBuilder.headerBuilder.removeHeader("Content-Length");
            }
        }
        // Host and Connection headers set by the app are kept.
        if (userRequest.header("Host") == null) {
            requestBuilder.header("Host", userRequest.url.hostHeader());
        }
        if (userRequest.header("Connection") == null) {
            requestBuilder.header("Connection", "Keep-Alive");
        }
        Response networkResponse = chain.proceed(requestBuilder.build());
        // Cookies are stored on every network response before it is returned.
        HeaderSupport.receiveHeaders(chain.call.client.cookieJar, userRequest.url, networkResponse.headers);
        // The app sees its own request on the response.
        ResponseBuilder responseBuilder = networkResponse.newBuilder();
        responseBuilder.request = userRequest;
        return responseBuilder.build();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
