package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads that all carry one name, daemon or not as given.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final boolean daemon;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Every thread gets this same name; no counter is added to tell them apart.
        Thread thread = new Thread(runnable, this.name);
        thread.setDaemon(this.daemon);
        return thread;
    }
}
