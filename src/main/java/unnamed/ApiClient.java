/*
 * Plays one of two roles, fixed by the constructor and recorded in kind. With a session store
 * (kind 0) it posts GraphQL queries and multipart uploads to the server URL. With an adapter
 * update dispatcher (kind 1) it tracks hidden children of that dispatcher's RecyclerView. HTTP
 * calls attach the access token and, on an unauthorized reply, call refreshTokenIfNeeded once and
 * then retry with retrying off. In the view role a NestedBitSet marks hidden raw slots, a list
 * holds the hidden views, and getOffsetIndex maps visible indexes to raw ones. Each method casts
 * host, delegate and storage to its own role's types.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    /**
     * 0 for the HTTP role and 1 for the view role; only toString reads it.
     */
    public final int kind;
    /**
     * The SessionStore in the HTTP role, or the AdapterUpdateDispatcher in the view role.
     */
    public final Object host;
    /**
     * The shared HttpClient in the HTTP role, or the NestedBitSet of hidden slots in the view
     * role.
     */
    public final Object delegate;
    /**
     * The server URL string in the HTTP role, or the ArrayList of hidden views in the view role;
     * it is the only non-final field.
     */
    public Serializable storage;

    /**
     * Builds the shared client with 20 s connect, 30 s read and 45 s call timeouts. The server URL
     * is read from the store once, here, and every later request uses this copy.
     */
    public ApiClient(SessionStore sessionStore) {
        this.kind = 0;
        this.host = sessionStore;
        HttpClientBuilder builder = new HttpClientBuilder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        timeUnit.getClass();
        builder.connectTimeout = HttpUtils.timeoutOf(20L, timeUnit);
        builder.readTimeout = HttpUtils.timeoutOf(30L, timeUnit);
        builder.callTimeout = HttpUtils.timeoutOf(45L, timeUnit);
        this.delegate = new HttpClient(builder);
        this.storage = sessionStore.getServerUrl();
    }

    /**
     * Applies bit flags and then delegates to executeGraphql, always with the refresh-and-retry
     * fallback on. Bit 2 replaces variables with an empty object, bit 4 forces skipAuth to false,
     * and bit 16 drops the tag. For example, flags 24 (16 + 8) only drops the tag, because bit 8
     * is not tested here.
     */
    public static JSONObject queryGraphql(ApiClient apiClient, String query, JSONObject variables, boolean skipAuth, Object tag, int flags) {
        return apiClient.executeGraphql(query, (flags & 2) != 0 ? ChatUi.buildJsonObject() : variables, (flags & 4) != 0 ? false : skipAuth, true, (flags & 0x10) != 0 ? null : tag);
    }

    /**
     * A negative index appends after every raw child; any other index is a visible index mapped to
     * a raw slot. The bit is inserted before the view is added, so the bitset and the child list
     * stay aligned slot for slot.
     */
    public void addChildView(View view, int index, boolean hidden) {
        AdapterUpdateDispatcher dispatcher = (AdapterUpdateDispatcher) this.host;
        RecyclerView recyclerView = dispatcher.recyclerView;
        int nestedIndex = index;
        if (nestedIndex < 0) {
            nestedIndex = recyclerView.getChildCount();
        } else {
            nestedIndex = getOffsetIndex(nestedIndex);
        }
        ((NestedBitSet) this.delegate).insertBit(nestedIndex, hidden);
        if (hidden) {
            hideView(view);
        }
        recyclerView.addView(view, nestedIndex);
        RecyclerView.getChildViewHolderInt(view);
    }

    /**
     * Uses the same index mapping and hiding as addChildView, but re-attaches a detached view
     * instead of adding a new one.
     */
    public void attachChildView(View view, int index, ViewGroup.LayoutParams params, boolean hidden) {
        RecyclerView recyclerView = ((AdapterUpdateDispatcher) this.host).recyclerView;
        int nestedIndex = index;
        if (nestedIndex < 0) {
            nestedIndex = recyclerView.getChildCount();
        } else {
            nestedIndex = getOffsetIndex(nestedIndex);
        }
        ((NestedBitSet) this.delegate).insertBit(nestedIndex, hidden);
        if (hidden) {
            hideView(view);
        }
        ItemHolder childViewHolderInt = RecyclerView.getChildViewHolderInt(view);
        if (childViewHolderInt != null) {
            // Clearing bit 256 with the mask -257 undoes the mark that detachChildAt sets. A
            // holder that is neither temporarily detached nor ignored is rejected.
            if (childViewHolderInt.isTmpDetached() || childViewHolderInt.shouldIgnore()) {
                childViewHolderInt.flags &= -257;
            } else {
                throw new IllegalArgumentException("Called attach on a child which is not detached: " + childViewHolderInt + recyclerView.exceptionLabel());
            }
        }
        RecyclerView.attachViewToParent(recyclerView, view, nestedIndex, params);
    }

    /**
     * Removes the slot's hidden bit before detaching, then marks the holder with flag 256 so that
     * a later attachChildView accepts it. A holder that is already detached and not ignored is
     * rejected.
     */
    public void detachChildAt(int index) {
        int offsetIndex = getOffsetIndex(index);
        ((NestedBitSet) this.delegate).removeAt(offsetIndex);
        RecyclerView recyclerView = ((AdapterUpdateDispatcher) this.host).recyclerView;
        View childAt = recyclerView.getChildAt(offsetIndex);
        if (childAt != null) {
            ItemHolder childViewHolderInt = RecyclerView.getChildViewHolderInt(childAt);
            if (childViewHolderInt != null) {
                if (childViewHolderInt.isTmpDetached() && !childViewHolderInt.shouldIgnore()) {
                    throw new IllegalArgumentException("called detach on an already detached child " + childViewHolderInt + recyclerView.exceptionLabel());
                }
                childViewHolderInt.addFlags(256);
            }
        }
        RecyclerView.detachViewFromParent(recyclerView, offsetIndex);
    }

    /**
     * The index is a visible index. An index past the visible children maps to -1, so the view
     * lookup returns null.
     */
    public View getChildAt(int index) {
        return ((AdapterUpdateDispatcher) this.host).recyclerView.getChildAt(getOffsetIndex(index));
    }

    /**
     * The visible count is the raw children minus the hidden-view list, which assumes every listed
     * view is still a child.
     */
    public int getChildCount() {
        return ((AdapterUpdateDispatcher) this.host).recyclerView.getChildCount() - ((ArrayList) this.storage).size();
    }

    /**
     * Finds the raw slot of the index-th visible child. It guesses a slot, then moves forward by
     * the number of visible children still missing, using the bitset's count of hidden slots.
     * Example with only slot 1 hidden and index 2: slot 2 gives 2 - (2 - 1) = 1 missing, so it
     * tries slot 3; there 2 - (3 - 1) = 0, and slot 3 is not hidden, so 3 is returned. Negative or
     * unmatched indexes give -1.
     */
    public int getOffsetIndex(int index) {
        NestedBitSet nestedBitSet = (NestedBitSet) this.delegate;
        if (index < 0) {
            return -1;
        }
        int childCount = ((AdapterUpdateDispatcher) this.host).recyclerView.getChildCount();
        int nestedIndex = index;
        while (nestedIndex < childCount) {
            int cardinality = nestedBitSet.cardinality(nestedIndex);
            int remaining = index - (nestedIndex - cardinality);
            if (remaining == 0) {
                // A zero gap can land on a hidden slot, so hidden slots are skipped to reach the
                // visible child itself.
                while (nestedBitSet.getBit(nestedIndex)) {
                    nestedIndex++;
                }
                return nestedIndex;
            }
            nestedIndex += remaining;
        }
        return -1;
    }

    /**
     * Raw access that counts hidden children too.
     */
    public View getUnfilteredChildAt(int index) {
        return ((AdapterUpdateDispatcher) this.host).recyclerView.getChildAt(index);
    }

    public int getUnfilteredChildCount() {
        return ((AdapterUpdateDispatcher) this.host).recyclerView.getChildCount();
    }

    /**
     * Posts {query, variables} as JSON to the server URL plus /graphql and returns the reply's
     * data object. With skipAuth no token is sent; otherwise a non-blank stored token goes into a
     * Bearer header. triggerFallback lets one unauthorized reply start a token refresh and a
     * single retry with the fallback off. Checked exceptions leave through sneakyThrow without
     * being declared.
     */
    public JSONObject executeGraphql(String query, JSONObject variables, boolean skipAuth, boolean triggerFallback, Object tag) {
        try {
            SessionStore sessionStore = (SessionStore) this.host;
            // Null variables fail at once with NullPointerException.
            variables.getClass();
            String accessToken;
            if (skipAuth) {
                accessToken = "";
            } else {
                accessToken = sessionStore.getAccessToken();
            }
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url((String) this.storage + "/graphql");
            requestBuilder.header("X-Istok-Client", "native");
            String payload = ChatUi.buildJsonObject(new GraphQlVariable("query", query), new GraphQlVariable("variables", variables)).toString();
            payload.getClass();
            requestBuilder.method("POST", ViewFactory.createRequestBody(payload, ViewFactory.parseMediaType("application/json")));
            if (!StringUtils.isBlank(accessToken)) {
                requestBuilder.header("Authorization", "Bearer ".concat(accessToken));
            }
            Map map = requestBuilder.tags;
            // A null tag removes any earlier tag. The first tag replaces the empty map with a
            // LinkedHashMap before it is stored under Object.class.
            if (tag == null) {
                map.remove(Object.class);
            } else {
                if (map.isEmpty()) {
                    requestBuilder.tags = new LinkedHashMap();
                }
                Map map2 = requestBuilder.tags;
                Object cast = Object.class.cast(tag);
                cast.getClass();
                map2.put(Object.class, cast);
            }
            // Any query text containing chatCompletion( gets a client built for this request only;
            // the shared client keeps its timeouts.
            boolean longRunning = StringUtils.contains(query, "chatCompletion(", false);
            HttpClient httpClient = (HttpClient) this.delegate;
            if (longRunning) {
                // Chat completions may take minutes, so they get longer timeouts
                HttpClientBuilder newBuilder = httpClient.newBuilder();
                TimeUnit minutes = TimeUnit.MINUTES;
                minutes.getClass();
                newBuilder.readTimeout = HttpUtils.timeoutOf(10L, minutes);
                newBuilder.callTimeout = HttpUtils.timeoutOf(12L, minutes);
                httpClient = new HttpClient(newBuilder);
            }
            Request request = requestBuilder.build();
            httpClient.getClass();
            Response response = new HttpCall(httpClient, request, false).execute();
            int code = response.code;
            JSONObject result;
            try {
                Object parsed;
                try {
                    ResponseBody responseBody = response.body;
                    // A missing or unreadable body, or text that is not a JSON object, leaves an
                    // empty JSON object, so the status code alone then decides the error.
                    String string = responseBody != null ? responseBody.string() : null;
                    parsed = new JSONObject(string == null ? "" : string);
                } catch (Throwable failure) {
                    parsed = new ResultFailure(failure);
                }
                JSONObject json = parsed instanceof ResultFailure ? ChatUi.buildJsonObject() : (JSONObject) parsed;
                List errors = ChatUi.getObjectList(json, "errors");
                boolean unauthorized = false;
                // Unauthorized means HTTP 401, or any GraphQL error whose extensions.code is
                // UNAUTHENTICATED or whose message equals unauthorized ignoring case. The errors
                // are only scanned when the status is not 401.
                if (code == 401) {
                    unauthorized = true;
                } else {
                    for (JSONObject error : (List<JSONObject>) errors) {
                        JSONObject extensions = error.optJSONObject("extensions");
                        String errorCode = extensions != null ? ChatUi.optStringOrDefault(extensions, "code", "") : null;
                        if (ChatUtilsKt.areEqual(errorCode, "UNAUTHENTICATED") || ChatUi.optStringOrDefault(error, "message", "").equalsIgnoreCase("unauthorized")) {
                            unauthorized = true;
                            break;
                        }
                    }
                }
                // Applies to the first attempt only. If the refresh succeeds, or another call
                // already refreshed, the query runs once more with triggerFallback false, so it
                // cannot loop.
                if (unauthorized && !skipAuth && triggerFallback && refreshTokenIfNeeded(accessToken)) {
                    result = executeGraphql(query, variables, skipAuth, false, tag);
                } else {
                    // With the fallback off, as on the retry, a still-unauthorized reply clears
                    // the session. This happens only if no other call has replaced the token in
                    // the meantime.
                    if (unauthorized && !skipAuth && !triggerFallback && sessionStore.getAccessToken().equals(accessToken)) {
                        sessionStore.clearSession();
                    }
                    // A non-2xx status or any GraphQL error throws ApiException. Its message joins
                    // the errors with "; " or falls back to a server-error text with the status
                    // code, and an unauthorized result always reports code 401.
                    if (!response.isSuccessful() || !errors.isEmpty()) {
                        String joined = ListUtils.joinToString(errors, "; ", new ToolCallFormatter(0), 30);
                        String message = StringUtils.isBlank(joined) ? "Ошибка сервера (" + code + ")" : joined;
                        throw new ApiException(unauthorized ? 401 : code, message);
                    }
                    // A reply without a data object is an IOException, even with a 2xx status.
                    result = json.optJSONObject("data");
                    if (result == null) {
                        throw new IOException("Пустой ответ сервера");
                    }
                }
            } catch (Throwable failure) {
                // On any failure the response is closed with that failure as the primary
                // exception, and the failure then propagates.
                try {
                    throw failure;
                } finally {
                    ChatLayouts.closeWithSuppressed(response, failure);
                }
            }
            // Reached after success or after the retry; the nested call closes its own response.
            response.close();
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Adds the view to the hidden list and hides it from accessibility, remembering its earlier
     * importance for unhideView.
     */
    public void hideView(View view) {
        ((ArrayList) this.storage).add(view);
        AdapterUpdateDispatcher dispatcher = (AdapterUpdateDispatcher) this.host;
        ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
        if (holder != null) {
            View itemView = holder.view;
            RecyclerView recyclerView = dispatcher.recyclerView;
            int pendingState = holder.pendingAccessibilityState;
            // A pending state other than -1 is saved instead of the view's current value, because
            // it has not been applied to the view yet.
            if (pendingState != -1) {
                holder.wasImportantBeforeHidden = pendingState;
            } else {
                holder.wasImportantBeforeHidden = ViewAccessibilityCompat.getImportantForAccessibility(itemView);
            }
            // 4 hides the view and its descendants from accessibility
            if (recyclerView.isComputingLayout()) {
                // While layout is being computed, the change is only queued on the RecyclerView
                // rather than applied.
                holder.pendingAccessibilityState = 4;
                recyclerView.pendingAccessibilityChanges.add(holder);
                return;
            }
            ViewAccessibilityCompat.setImportantForAccessibility(itemView, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Returns true when a usable token is in place afterwards, false when no refresh token is
     * stored, and throws when the refresh request fails. It is synchronized, so concurrent callers
     * holding the same stale token run one refresh; the later callers see the new token and return
     * at once.
     */
    public boolean refreshTokenIfNeeded(String staleToken) throws JSONException, ApiException {
        synchronized (this) {
            if (!((SessionStore) this.host).getAccessToken().equals(staleToken) && !StringUtils.isBlank(((SessionStore) this.host).getAccessToken())) {
                // Another call has already replaced the token
                return true;
            }
            if (StringUtils.isBlank(ChatUi.optStringOrDefault(((SessionStore) this.host).sessionData, "refreshToken", ""))) {
                return false;
            }
            try {
                String refreshToken = ChatUi.optStringOrDefault(((SessionStore) this.host).sessionData, "refreshToken", "");
                String query = "mutation Refresh($refreshToken: String!) {\n  refresh(refreshToken: $refreshToken) {\n    accessToken\n    refreshToken\n    user { email displayName }\n  }\n}";
                // Sent with skipAuth true, so an unauthorized reply here never starts another
                // refresh. Flags 24 only drop the tag.
                JSONObject response = queryGraphql(this, query, ChatUi.buildJsonObject(new GraphQlVariable("refreshToken", refreshToken)), true, null, 24);
                SessionStore sessionStore = (SessionStore) this.host;
                JSONObject refresh = response.getJSONObject("refresh");
                refresh.getClass();
                // The refresh object holds the fields selected by the mutation; getJSONObject
                // throws JSONException if it is absent.
                sessionStore.saveSession(refresh);
                return true;
            } catch (Exception exception) {
                // The request helper rethrows ApiException without declaring it
                if (!(exception instanceof ApiException)) {
                    throw exception;
                }
                ApiException apiException = (ApiException) exception;
                int code = apiException.code;
                // A rejected refresh (401 or 403) ends the session. Other error codes leave the
                // session as it is and only rethrow.
                if (code == 401 || code == 403) {
                    ((SessionStore) this.host).clearSession();
                }
                throw apiException;
            }
        }
    }

    /**
     * A path starting with / is prefixed with the server URL, so /files/a becomes the URL plus
     * /files/a. Any other string, including an empty one, is returned unchanged.
     */
    public String resolveUrl(String path) {
        path.getClass();
        return (path.length() <= 0 || !ChatLayouts.charsEqualIgnoreCase(path.charAt(0), '/', false)) ? path : (String) this.storage + path;
    }

    /**
     * Only views still in the hidden list are restored, so a repeated call does nothing. The saved
     * importance is applied now, or queued while layout is computing, and is then reset to 0.
     */
    public void unhideView(View view) {
        if (((ArrayList) this.storage).remove(view)) {
            AdapterUpdateDispatcher dispatcher = (AdapterUpdateDispatcher) this.host;
            ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
            if (holder != null) {
                RecyclerView recyclerView = dispatcher.recyclerView;
                int importance = holder.wasImportantBeforeHidden;
                if (recyclerView.isComputingLayout()) {
                    holder.pendingAccessibilityState = importance;
                    recyclerView.pendingAccessibilityChanges.add(holder);
                } else {
                    View itemView = holder.view;
                    ViewAccessibilityCompat.setImportantForAccessibility(itemView, importance);
                }
                holder.wasImportantBeforeHidden = 0;
            }
        }
    }

    /**
     * Posts a multipart form to the server URL plus path and returns the parsed JSON reply. The
     * form has one text part per entry of fields, in map order, followed by the file part. The
     * boundary is a random UUID. On 401 with retryOnUnauthorized, a successful
     * refreshTokenIfNeeded leads to one repeat with retrying off. Unlike executeGraphql, the
     * Authorization header is always sent, even with a blank token.
     */
    public JSONObject uploadMultipart(String path, String fieldName, byte[] data, String fileName, String mimeType, Map fields, boolean retryOnUnauthorized) throws IOException, JSONException {
        fields.getClass();
        String accessToken = ((SessionStore) this.host).getAccessToken();
        String boundaryText = UUID.randomUUID().toString();
        boundaryText.getClass();
        ByteString boundary = ByteString.encodeUtf8(boundaryText);
        ArrayList arrayList = new ArrayList();
        MediaType mediaType = RequestBodyMultipart.FORM;
        mediaType.getClass();
        boolean isMultipart = mediaType.type.equals("multipart");
        String responseText = null;
        if (isMultipart) {
            for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                key.getClass();
                value.getClass();
                arrayList.add(ChatUtilsKt.createFormDataPart(key, null, ViewFactory.createRequestBody(value, null)));
            }
            MediaType fileType = ViewFactory.parseMediaType(mimeType);
            int length = data.length;
            // Checks that offset 0 and length data.length lie within the array; the whole array is
            // sent.
            ChatLayouts.checkOffsetBounds(data.length, 0L, length);
            arrayList.add(ChatUtilsKt.createFormDataPart(fieldName, fileName, new ByteArrayRequestBody(fileType, length, data)));
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url((String) this.storage + path);
            requestBuilder.header("Authorization", "Bearer ".concat(accessToken));
            if (!arrayList.isEmpty()) {
                requestBuilder.method("POST", new RequestBodyMultipart(boundary, mediaType, HttpUtils.listOf(arrayList)));
                Request build = requestBuilder.build();
                HttpClient httpClient = (HttpClient) this.delegate;
                httpClient.getClass();
                Response response = new HttpCall(httpClient, build, false).execute();
                int code = response.code;
                JSONObject result;
                try {
                    if (code == 401 && retryOnUnauthorized && refreshTokenIfNeeded(accessToken)) {
                        result = uploadMultipart(path, fieldName, data, fileName, mimeType, fields, false);
                    } else {
                        ResponseBody responseBody = response.body;
                        if (responseBody != null) {
                            responseText = responseBody.string();
                        }
                        if (responseText == null) {
                            responseText = "";
                        }
                        // A blank body parses as {}, so a failing status with no body still
                        // reaches the fallback message. A body that is not JSON throws
                        // JSONException.
                        String jsonText = StringUtils.isBlank(responseText) ? "{}" : responseText;
                        result = new JSONObject(jsonText);
                        if (!response.isSuccessful()) {
                            // The error text is the reply's message field, or an upload-error text
                            // with the status code.
                            throw new ApiException(code, ChatUi.optStringOrDefault(result, "message", "Ошибка загрузки (" + code + ")"));
                        }
                    }
                } catch (Throwable failure) {
                    try {
                        throw failure;
                    } finally {
                        ChatLayouts.closeWithSuppressed(response, failure);
                    }
                }
                response.close();
                return result;
            }
            KeyedTask.throwState("Multipart body must have at least one part.");
            return null;
        }
        KeyedTask.throwArgumentWithText("multipart != ", mediaType);
        return null;
    }

    @Override
    public String toString() {
        // Only the view role has its own text: the bitset plus the number of hidden views.
        switch (this.kind) {
            case 1:
                return ((NestedBitSet) this.delegate).toString() + ", hidden list:" + ((ArrayList) this.storage).size();
            default:
                return super.toString();
        }
    }


    /**
     * View-role constructor: it starts with no hidden slots and an empty hidden list.
     */
    public ApiClient(AdapterUpdateDispatcher adapterUpdateDispatcher) {
        this.kind = 1;
        this.host = adapterUpdateDispatcher;
        this.delegate = new NestedBitSet();
        this.storage = new ArrayList();
    }

    /**
     * Throws any Throwable, checked or not, without a throws clause by casting through an
     * unchecked type variable. The return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
