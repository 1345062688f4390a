package unnamed;

/**
 * A plain mutable holder for a closed flag, a limit, a count, a mode and an owning RecyclerView,
 * with no behavior of its own.
 */
public final class StreamState {
    public boolean closed;
    public int limit;
    public int count;
    public RecyclerView owner;
    public int mode;
}
