/*
 * Immutable value that holds a scroll position as an item key, a list index and an offset, and
 * compares them field by field.
 */
package unnamed;

public final class ChatScrollAnchor {
    public final String key;
    public final int index;
    public final int offset;

    public ChatScrollAnchor(String key, int index, int offset) {

        this.key = key;
        this.index = index;
        this.offset = offset;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ChatScrollAnchor)) {
            return false;
        }

        ChatScrollAnchor that = (ChatScrollAnchor) other;
        // Keys are compared through areEqual, and the two ints are compared directly.
        if (!ChatUtilsKt.areEqual(key, that.key)) {
            return false;
        }

        if (index != that.index) {
            return false;
        }

        return offset == that.offset;
    }

    @Override
    public final int hashCode() {
        // key.hashCode() throws NullPointerException when key is null, so an anchor with a null
        // key cannot be hashed even though equals still runs.
        int result = key.hashCode();
        result = 31 * result + Integer.hashCode(index);
        return 31 * result + Integer.hashCode(offset);
    }

    @Override
    public final String toString() {
        return "ChatScrollAnchor(key=" + key + ", index=" + index + ", offset=" + offset + ")";
    }
}
