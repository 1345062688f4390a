/*
 * Immutable value holding a query, an optional project id, a focus flag, a selection and a scroll
 * offset, with equality and hashing over all five.
 */
package unnamed;

public final class SearchState {
    public final boolean focused;
    public final String query;
    public final int scrollY;
    public final String projectId;
    public final int selection;

    /**
     * Argument order differs from field order: selection and scrollY come first.
     */
    public SearchState(int selection, int scrollY, String query, String projectId, boolean focused) {
        this.query = query;
        this.projectId = projectId;
        this.focused = focused;
        this.selection = selection;
        this.scrollY = scrollY;
    }

    public SearchState() {
        // Default: empty query, no project, unfocused, with zero selection and scroll.
        this(0, 0, "", null, false);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof SearchState)) return false;
        SearchState o = (SearchState) object;
        if (!ChatUtilsKt.areEqual(query, o.query)) return false;
        if (!ChatUtilsKt.areEqual(projectId, o.projectId)) return false;

        if (focused != o.focused) return false;
        if (selection != o.selection) return false;
        if (scrollY != o.scrollY) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // query must not be null here, while a null projectId hashes as 0; each step multiplies by
        // 31 in the same field order as equals.
        int result = query.hashCode() * 31;
        result = (result + (projectId == null ? 0 : projectId.hashCode())) * 31;
        result = (Boolean.hashCode(focused) + result) * 31;
        result = (Integer.hashCode(selection) + result) * 31;
        return Integer.hashCode(scrollY) + result;
    }

    @Override
    public final String toString() {
        // The text labels itself "State".
        return "State(query=" + query + ", projectId=" + projectId + ", focused=" + focused + ", selection=" + selection + ", scrollY=" + scrollY + ")";
    }
}
