package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Kind 5 is a TaskRunner's runner: it takes ready tasks one by one and runs them until none is
 * left. A task that throws gets a replacement runner started before the throwable leaves, so the
 * queues keep being served.
 */
public final class RunLoop implements Runnable {
    public final int kind;
    public final Object target;

    public RunLoop(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                TaskRunner taskRunner = (TaskRunner) this.target;
                while (true) {
                    ScheduledTask task;
                    synchronized (taskRunner) {
                        // The next task is taken under the runner's lock. Running it happens
                        // outside the lock.
                        task = taskRunner.nextTask();
                    }
                    if (task == null) {
                        // When no task is ready, this runner ends, and its thread goes back to the
                        // pool.
                        return;
                    }
                    try {
                        TaskRunner.runTask(taskRunner, task);
                    } catch (Throwable thrown) {
                        ((ThreadPoolExecutor) taskRunner.backend.data).execute(this);
                        // The throwable is rethrown so that the executor thread sees the task's
                        // failure.
                        throw thrown;
                    }
                }
            }
        }
    }
}
