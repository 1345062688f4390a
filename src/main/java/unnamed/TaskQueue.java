package unnamed;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * An ordered queue of tasks on a TaskRunner: its tasks run one at a time, each at its scheduled
 * time. futureTasks is sorted by that time (the task's nextExecuteNanoTime, in nanoTime). All
 * state is guarded by the TaskRunner's monitor.
 */
public final class TaskQueue {
    public final TaskRunner taskRunner;
    public final String name;
    public boolean shutdown;
    public ScheduledTask activeTask;
    public final ArrayList futureTasks;
    public boolean cancelRequested;

    public TaskQueue(TaskRunner taskRunner, String name) {
        this.taskRunner = taskRunner;
        this.name = name;
        this.futureTasks = new ArrayList();
    }

    /**
     * Runs task after delayNanos. On a shut-down queue a cancelable task is dropped and any other
     * is refused.
     */
    public final void schedule(ScheduledTask task, long delayNanos) {
        // The runner's monitor, not this queue's, guards every field, so queues and runner stay
        // consistent.
        synchronized (this.taskRunner) {
            if (this.shutdown) {
                // A cancelable task is dropped silently after shutdown; any other task is refused.
                if (task.cancelable) {
                    return;
                }
                throw new RejectedExecutionException();
            }
            if (reportTask(task, delayNanos, false)) {
                // The runner is woken only when the head changed, because a later task cannot move
                // the next wake-up.
                this.taskRunner.scheduleQueue(this);
            }
        }
    }

    /**
     * Caller holds the TaskRunner's monitor. Puts task at its place in futureTasks; a task already
     * waiting keeps the earlier of its two times. Returns true when it became the head, so the
     * runner must look again.
     */
    public final boolean reportTask(ScheduledTask task, long delayNanos, boolean recurrence) {
        // A task binds to the first queue that schedules it and is never unbound here.
        if (task.owner == null) {
            task.owner = this;
        } else if (task.owner != this) {
            throw new IllegalStateException("task is in multiple queues");
        }
        long now = System.nanoTime();
        long executeNanoTime = now + delayNanos;
        int existingIndex = this.futureTasks.indexOf(task);
        if (existingIndex != -1) {
            // For example, a task waiting at now+100 is moved by a delay of 50 and left alone by a
            // delay of 200.
            if (task.nextExecuteNanoTime <= executeNanoTime) {
                return false;
            }
            this.futureTasks.remove(existingIndex);
        }
        task.nextExecuteNanoTime = executeNanoTime;
        // Times are compared as differences from now, so the order holds when nanoTime wraps.
        int insertAt = this.futureTasks.size();
        for (int i = 0; i < this.futureTasks.size(); i++) {
            // The comparison is strict, so a task with an equal time goes after those already
            // waiting, in the order they were scheduled.
            if (((ScheduledTask) this.futureTasks.get(i)).nextExecuteNanoTime - now > delayNanos) {
                insertAt = i;
                break;
            }
        }
        this.futureTasks.add(insertAt, task);
        return insertAt == 0;
    }

    /**
     * Caller holds the TaskRunner's monitor. Drops every cancelable waiting task and asks a
     * running cancelable one not to be rescheduled. Returns true when a task was dropped.
     */
    public final boolean cancelAll() {
        ScheduledTask active = this.activeTask;
        if (active != null && active.cancelable) {
            // A running task is never removed; the flag only keeps it from being scheduled again.
            this.cancelRequested = true;
        }
        boolean tasksCanceled = false;
        // The loop walks backwards so that removing an entry does not shift the ones not yet
        // checked.
        for (int i = this.futureTasks.size() - 1; i >= 0; i--) {
            if (((ScheduledTask) this.futureTasks.get(i)).cancelable) {
                this.futureTasks.remove(i);
                tasksCanceled = true;
            }
        }
        return tasksCanceled;
    }

    public final void shutdown() {
        synchronized (this.taskRunner) {
            this.shutdown = true;
            // Non-cancelable tasks stay queued and still run after shutdown. The runner is woken
            // only if something was dropped.
            if (cancelAll()) {
                this.taskRunner.scheduleQueue(this);
            }
        }
    }
}
