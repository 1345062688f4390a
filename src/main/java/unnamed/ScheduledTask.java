package unnamed;

/**
 * Base class for a named entry that a queue can own; the name is also what toString returns.
 */
public abstract class ScheduledTask {
    public final String name;

    public final boolean pinned;

    public long lastAccess;

    public TaskQueue owner;

    public ScheduledTask(String name, boolean pinned) {
        name.getClass();
        this.name = name;
        this.pinned = pinned;
        // -1 marks an item that has never been accessed.
        this.lastAccess = -1L;
    }

    public abstract long computeAge();

    @Override
    public final String toString() {
        return this.name;
    }
}
