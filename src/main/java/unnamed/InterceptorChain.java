package unnamed;

import java.util.List;

/**
 * The rest of a call's interceptors, from index on. exchange is null until the connect step has
 * opened one; request is what the next step gets.
 */
public final class InterceptorChain {
    public final HttpCall call;
    public final List interceptors;
    public final int index;
    public final Exchange exchange;
    public final Request request;
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;

    public InterceptorChain(HttpCall call, List interceptors, int index, Exchange exchange, Request request, int connectTimeout, int readTimeout, int writeTimeout) {
        this.call = call;
        this.interceptors = interceptors;
        this.index = index;
        this.exchange = exchange;
        this.request = request;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    /**
     * Copies keep the call, the interceptor list and the timeouts; only position, exchange and
     * request change.
     */
    public final InterceptorChain copy(int index, Exchange exchange, Request request) {
        return new InterceptorChain(this.call, this.interceptors, index, exchange, request, this.connectTimeout, this.readTimeout, this.writeTimeout);
    }

    /**
     * Runs the interceptor at index with a chain positioned after it.
     */
    public final Response proceed(Request request) {
        // The last interceptor has to answer without proceeding. Proceeding past the end is an
        // AssertionError.
        if (this.index >= this.interceptors.size()) {
            throw new AssertionError("no interceptor after " + this.index);
        }
        Interceptor interceptor = (Interceptor) this.interceptors.get(this.index);
        // The next chain carries the request passed in, not this.request, so an interceptor can
        // hand on a rewritten one. The exchange passes unchanged.
        Response response = interceptor.intercept(copy(this.index + 1, this.exchange, request));
        if (response == null) {
            throw new NullPointerException("interceptor " + interceptor + " returned null");
        }
        return response;
    }
}
