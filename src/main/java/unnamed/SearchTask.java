package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * One chat search. run() first executes on the panel's executor and asks the server; it then posts
 * itself to the main thread, where it shows the result unless a newer search or a cancel has
 * bumped the panel's generation meanwhile.
 */
public final class SearchTask implements Runnable {
    /**
     * The panel's searchGeneration at creation; a different value at delivery marks the result
     * stale.
     */
    public final int generation;
    public final SearchPanel panel;
    public final String query;
    public final String projectId;
    public final int offset;
    public final Object token;
    public final boolean isLoadMore;
    /**
     * Written on the executor before the post and read on the main thread after it; the post
     * orders the two.
     */
    public Object result;
    /**
     * Switches run() between its two halves: false on the executor, true once posted to the main
     * thread.
     */
    public boolean fetched;

    public SearchTask(int generation, SearchPanel panel, String query, String projectId, int offset, Object token, boolean isLoadMore) {
        this.generation = generation;
        this.panel = panel;
        this.query = query;
        this.projectId = projectId;
        this.offset = offset;
        this.token = token;
        this.isLoadMore = isLoadMore;
    }

    @Override
    public final void run() {
        SearchPanel panel = this.panel;
        if (!this.fetched) {
            Object value;
            try {
                // The token tags the HTTP call, so cancelSearch can find and cancel it.
                value = ApiClient.queryGraphql(panel.apiClient,
                        "query SearchChats($query: String!, $projectId: String, $offset: Int!, $limit: Int!) {\n    searchChats(query: $query, projectId: $projectId, offset: $offset, limit: $limit) {\n      items { threadId title snippet role projectId }\n      hasMore\n    }\n  }",
                        ChatUi.buildJsonObject(new GraphQlVariable("query", this.query), new GraphQlVariable("projectId", this.projectId), new GraphQlVariable("offset", this.offset), new GraphQlVariable("limit", 20)),
                        false, this.token, 0).getJSONObject("searchChats");
            } catch (Throwable e) {
                // Every failure, a cancel through the token included, is still posted; the
                // generation check decides whether it shows.
                value = new ResultFailure(e);
            }
            this.result = value;
            // Set before the post, otherwise the main-thread run would query the server again.
            this.fetched = true;
            panel.mainHandler.post(this);
            return;
        }
        // A stale result is dropped without touching the panel.
        if (this.generation != panel.searchGeneration) {
            return;
        }
        // Cleared only for the current generation, so a stale result cannot clear the token of a
        // newer search.
        panel.pendingToken = null;
        panel.isSearching = false;
        Object value = this.result;
        if (value instanceof ResultFailure) {
            // A failure keeps the results and offset already shown; only the flag changes.
            panel.searchFailed = true;
        } else {
            JSONObject found = (JSONObject) value;
            List items = ChatUi.getObjectList(found, "items");
            // Load more appends to what is shown; a new search replaces it.
            panel.searchResults = this.isLoadMore ? ListUtils.plus(panel.searchResults, items) : items;
            // Next page start: a load more at offset 20 that returns 20 items sets searchOffset to
            // 40.
            panel.searchOffset = this.offset + items.size();
            panel.hasMoreResults = found.optBoolean("hasMore");
            panel.searchFailed = false;
        }
        panel.renderResults();
    }
}
