package unnamed;

/**
 * Hands the headers of a response, or of a chunked body's trailers, to the cookie jar.
 */
public final class HeaderSupport {
    public static void receiveHeaders(CookieStorage cookieJar, RequestUrl url, Headers headers) {
        // Nothing is filtered here; the jar decides which cookies to keep.
        cookieJar.saveFromResponse(url, headers);
    }
}
