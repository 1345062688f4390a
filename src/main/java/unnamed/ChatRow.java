/*
 * Holds an immutable row: a key, a revision, a user flag, a create task and an optional update
 * function, with equality and hashing over all five fields. ChoiceListView keys its reused row
 * views by the key.
 */
package unnamed;

public final class ChatRow {
    public final Task create;
    public final String key;
    public final String revision;
    public final boolean user;
    public final Function1 update;

    /**
     * action acts as a bit mask: bit 4 forces user to false and bit 16 drops update to null, so
     * action 20 does both; other bits are ignored.
     */
    public ChatRow(String key, String revision, boolean user, Task create, Function1 update, int action) {
        this(key, revision, (action & 4) != 0 ? false : user, create, (action & 16) != 0 ? null : update);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatRow)) return false;
        ChatRow that = (ChatRow) obj;
        return ChatUtilsKt.areEqual(this.key, that.key) && ChatUtilsKt.areEqual(this.revision, that.revision) && this.user == that.user && ChatUtilsKt.areEqual(this.create, that.create) && ChatUtilsKt.areEqual(this.update, that.update);
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual multiply-by-31 steps; a null update contributes 0,
        // while create is dereferenced directly.
        int result = (this.create.hashCode() + ((Boolean.hashCode(this.user) + ((this.revision.hashCode() + (this.key.hashCode() * 31)) * 31)) * 31)) * 31;
        Function1 supplier = this.update;
        return result + (supplier == null ? 0 : supplier.hashCode());
    }

    @Override
    public final String toString() {
        return "ChatRow(key=" + this.key + ", revision=" + this.revision + ", user=" + this.user + ", create=" + this.create + ", update=" + this.update + ")";
    }

    public ChatRow(String key, String revision, boolean user, Task create, Function1 update) {
        // Only key and revision are null-checked here; create and update are stored as given.
        key.getClass();
        revision.getClass();
        this.key = key;
        this.revision = revision;
        this.user = user;
        this.create = create;
        this.update = update;
    }
}
