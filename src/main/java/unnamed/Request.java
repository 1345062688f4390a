package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves two roles picked by kind. Kind 0 (RequestBuilder constructor) is an HTTP request: url,
 * method, headers, body and the tag map, all fixed at build time. Kind 1 is the live GraphQL
 * websocket session that ToolCall builds as new Request(api, session, feed, listener); its
 * constructor and fields belong to the websocket code and go below the kind-0 members.
 */
public final class Request {
    public final int kind;
    public final RequestUrl url;
    public final String method;
    public final SessionInfo headers;
    // The request body, or null for none.
    public final ChatLayouts body;
    // Tags by class; Object.class holds the tag ApiClient sets, which SearchPanel matches.
    public final Map tags;

    public Request(RequestBuilder builder) {
        this.kind = 0;
        RequestUrl url = builder.url;
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        this.url = url;
        this.method = builder.method;
        this.headers = builder.headerBuilder.build();
        this.body = builder.body;
        Map tags = builder.headers;
        // The builder's map is copied, so later changes to the builder do not reach this request.
        this.tags = tags.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap(tags));
    }

    public String header(String name) {
        return this.headers.get(name);
    }

    public RequestBuilder newBuilder() {
        return new RequestBuilder(this);
    }

    // Kind 1, the live session: constructor and fields are added here by the websocket code.
}
