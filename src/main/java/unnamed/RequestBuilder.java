package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a kind-0 Request: tags is the tag map, and the header lines are kept in headerBuilder.
 */
public final class RequestBuilder {
    public RequestUrl url;
    public String method;
    public TypedContainer headerBuilder;
    public ChatLayouts body;
    public Map tags;

    public RequestBuilder() {
        // A new builder defaults to GET with no body, a combination that method() would also
        // accept.
        this.method = "GET";
        this.headerBuilder = new TypedContainer(5);
        // This shared empty map must not be written to.
        this.tags = Collections.emptyMap();
    }

    public RequestBuilder(Request request) {
        this.url = request.url;
        this.method = request.method;
        this.headerBuilder = request.headers.newBuilder();
        // The body object is shared with the original request, not copied.
        this.body = request.body;
        // An empty map stays the shared empty one; ApiClient swaps it for a LinkedHashMap before
        // writing.
        this.tags = request.tags.isEmpty() ? Collections.emptyMap() : new LinkedHashMap(request.tags);
    }

    /**
     * ws: and wss: URLs are requested over http: and https:, as the websocket upgrade expects.
     */
    public RequestBuilder url(String url) {
        String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("ws:")) {
            url = "http:" + url.substring(3);
        } else if (lower.startsWith("wss:")) {
            url = "https:" + url.substring(4);
        }
        this.url = RequestUrl.parse(url);
        return this;
    }

    /**
     * Sets name to value, replacing any earlier value. Name and value are checked as
     * ChatUi.headersOf checks them.
     */
    public RequestBuilder header(String name, String value) {
        ChatUi.checkHeaderName(name);
        ChatUi.checkHeaderValue(value, name);
        // The old values are removed first, so only one value for this name stays.
        this.headerBuilder.removeHeader(name);
        this.headerBuilder.addHeader(name, value);
        return this;
    }

    /**
     * GET and HEAD take no body; POST, PUT, PATCH, PROPPATCH and REPORT require one.
     */
    public RequestBuilder method(String method, ChatLayouts body) {
        if (method.length() == 0) {
            throw new IllegalArgumentException("method.isEmpty() == true");
        }
        // These methods are rejected without a body, even though other methods may carry one.
        if (body == null && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT"))) {
            throw new IllegalArgumentException("method " + method + " must have a request body.");
        }
        // A body is accepted only for methods that ChatUtilsKt.isMutatingMethod accepts.
        if (body != null && !ChatUtilsKt.isMutatingMethod(method)) {
            throw new IllegalArgumentException("method " + method + " must not have a request body.");
        }
        this.method = method;
        this.body = body;
        return this;
    }

    public Request build() {
        return new Request(this);
    }
}
