package unnamed;

/**
 * The client's cookie jar. The app keeps its session in tokens, not cookies, so the only jar is
 * NO_COOKIES, which keeps nothing.
 */
public final class CookieStorage {
    public static final CookieStorage NO_COOKIES = new CookieStorage();

    /**
     * Discards the cookies of every response; nothing is stored.
     */
    public final void saveFromResponse(RequestUrl url, Headers headers) {
    }
}
