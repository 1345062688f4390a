package unnamed;

/**
 * A named task that a TaskQueue runs; runOnce returns the delay in nanoseconds before its next run,
 * or -1 for none. The name is also what toString returns.
 */
public abstract class ScheduledTask {
    public final String name;

    public final boolean cancelable;

    /**
     * The time is in System.nanoTime terms, not wall-clock time.
     */
    public long nextExecuteNanoTime;

    public TaskQueue owner;

    public ScheduledTask(String name, boolean cancelable) {
        // This is a null check: a null name throws NullPointerException here.
        name.getClass();
        this.name = name;
        this.cancelable = cancelable;
        // -1 marks a task that is not scheduled.
        this.nextExecuteNanoTime = -1L;
    }

    public abstract long runOnce();

    @Override
    public final String toString() {
        return this.name;
    }
}
