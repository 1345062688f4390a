/*
 * Runs tasks from named queues on a thread pool, with at most one running task per queue.
 * scheduleQueue marks an idle queue ready or removes it, then either wakes the waiting thread or
 * submits the run loop. nextTask picks a due head task and moves its queue from ready to busy; if
 * nothing is due, one thread waits until the earliest deadline. runTask executes the task under
 * its own thread name, and finishTask frees the queue and may re-add the task. The queue lists and
 * the waiting state are shared and guarded by this object's monitor. scheduleQueue and nextTask
 * call notify/wait, so callers must hold that monitor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

public final class TaskRunner {

    public static final Logger logger;
    /**
     * One process-wide runner, created in the static block over a thread-pool backend.
     */
    public static final TaskRunner shared;
    public final TypedContainer backend;
    /**
     * Queue ids start at 10000 and are handed out under the lock, so concurrent newQueue calls
     * never share an id.
     */
    public int nextQueueId;
    /**
     * True while one thread is blocked in nextTask's wait; other threads then notify it instead of
     * starting another run loop.
     */
    public boolean waiting;
    /**
     * The nanoTime deadline of the waiting thread; nextTask compares it against newly found
     * deadlines to decide whether the sleeper must be woken early.
     */
    public long nextAwakeTime;
    public final ArrayList<TaskQueue> readyQueues;
    public final ArrayList<TaskQueue> busyQueues;
    /**
     * A single Runnable instance that is resubmitted to the executor every time another worker is
     * needed.
     */
    public final RunLoop runner;

    static {
        shared = new TaskRunner(new TypedContainer(new NamedThreadFactory(HttpUtils.threadNamePrefix + " TaskRunner", true)));
        logger = Logger.getLogger(TaskRunner.class.getName());
    }

    public TaskRunner(TypedContainer backend) {
        this.backend = backend;
        this.nextQueueId = 10000;
        this.readyQueues = new ArrayList<>();
        this.busyQueues = new ArrayList<>();
        this.runner = new RunLoop(5, this);
    }

    public final TaskQueue newQueue() {
        int i;
        synchronized (this) {
            i = this.nextQueueId;
            this.nextQueueId = i + 1;
        }
        return new TaskQueue(this, ArrayUtil.concatIntString(i, "Q"));
    }

    public final void scheduleQueue(TaskQueue queue) {
        // A queue with an active task stays out of readyQueues; finishTask re-adds it afterwards.
        // The contains check keeps an idle queue from being listed twice.
        if (queue.activeTask == null) {
            if (queue.futureTasks.isEmpty()) {
                this.readyQueues.remove(queue);
            } else if (!this.readyQueues.contains(queue)) {
                this.readyQueues.add(queue);
            }
        }
        // A sleeping thread is woken so it re-scans with the changed queues; otherwise a fresh run
        // loop is submitted to the pool.
        if (this.waiting) {
            notify();
            return;
        }
        ((ThreadPoolExecutor) this.backend.data).execute(this.runner);
    }

    public static final void runTask(TaskRunner taskRunner, ScheduledTask task) {
        Thread currentThread = Thread.currentThread();
        String oldName = currentThread.getName();
        currentThread.setName(task.name);
        long delayNanos;
        try {
            // runOnce returns the delay before the next run, and -1 means the task does not
            // repeat.
            delayNanos = task.runOnce();
        } catch (Throwable throwable) {
            synchronized (taskRunner) {
                taskRunner.finishTask(task, -1L);
            }
            currentThread.setName(oldName);
            throw throwable;
        }
        synchronized (taskRunner) {
            taskRunner.finishTask(task, delayNanos);
        }
        currentThread.setName(oldName);
    }

    public final void finishTask(ScheduledTask task, long delayNanos) {
        TaskQueue queue = task.owner;
        // Only the queue's current active task may be finished; any other task fails the check.
        if (queue.activeTask != task) {
            KeyedTask.throwState("Check failed.");
            return;
        }
        // The cancel request is consumed here, so it suppresses only the rescheduling of the run
        // that just ended.
        boolean cancelActiveTask = queue.cancelRequested;
        queue.cancelRequested = false;
        queue.activeTask = null;
        this.busyQueues.remove(queue);
        // The task goes back to its queue with the returned delay only if it asked to repeat, was
        // not cancelled, and the queue is not shut down.
        if (delayNanos != -1L && !cancelActiveTask && !queue.shutdown) {
            queue.reportTask(task, delayNanos, true);
        }
        if (!queue.futureTasks.isEmpty()) {
            this.readyQueues.add(queue);
        }
    }

    /**
     * Only the head of each queue is examined, so tasks within one queue run in order. nextExecuteNanoTime
     * holds the task's scheduled nanoTime.
     */
    public final ScheduledTask nextTask() {
        while (!this.readyQueues.isEmpty()) {
            long now = System.nanoTime();
            int size = this.readyQueues.size();
            long minDelayNanos = Long.MAX_VALUE;
            ScheduledTask readyTask = null;
            boolean multipleReadyTasks = false;
            int i = 0;
            while (i < size) {
                TaskQueue queue = this.readyQueues.get(i);
                i++;
                ScheduledTask candidate = (ScheduledTask) queue.futureTasks.get(0);
                // Overdue tasks clamp to 0 and count as ready. A head due 5 ms from now instead
                // contributes 5,000,000 ns toward the shortest wait.
                long candidateDelay = Math.max(0L, candidate.nextExecuteNanoTime - now);
                if (candidateDelay > 0L) {
                    minDelayNanos = Math.min(candidateDelay, minDelayNanos);
                    continue;
                }
                // The scan stops at a second due task; that task is left for another worker
                // started below.
                if (readyTask != null) {
                    multipleReadyTasks = true;
                    break;
                }
                readyTask = candidate;
            }
            if (readyTask != null) {
                readyTask.nextExecuteNanoTime = -1L;
                TaskQueue queue = readyTask.owner;
                queue.futureTasks.remove(readyTask);
                this.readyQueues.remove(queue);
                queue.activeTask = readyTask;
                this.busyQueues.add(queue);
                // Another run loop is submitted when more due work exists, or when other ready
                // queues remain and no thread is waiting to handle them.
                if (multipleReadyTasks || !this.waiting && !this.readyQueues.isEmpty()) {
                    ((ThreadPoolExecutor) this.backend.data).execute(this.runner);
                }
                return readyTask;
            }
            // A different thread already sleeps. If this scan found an earlier deadline than that
            // thread's, it is notified so it recomputes, and this caller returns with no task.
            if (this.waiting) {
                if (minDelayNanos < this.nextAwakeTime - now) {
                    notify();
                }
                return null;
            }
            this.waiting = true;
            this.nextAwakeTime = now + minDelayNanos;
            try {
                // wait takes milliseconds plus leftover nanoseconds, so 2,500,000 ns becomes 2 ms
                // and 500,000 ns.
                long millis = minDelayNanos / 1000000L;
                long nanos = minDelayNanos - 1000000L * millis;
                if (millis > 0L || minDelayNanos > 0L) {
                    wait(millis, (int) nanos);
                }
            } catch (InterruptedException e) {
                // An interrupt cancels the tasks of every busy and ready queue and drops ready
                // queues left empty; the outer loop then rescans what remains.
                for (int j = this.busyQueues.size() - 1; -1 < j; --j) {
                    this.busyQueues.get(j).cancelAll();
                }
                for (int j = this.readyQueues.size() - 1; -1 < j; --j) {
                    TaskQueue queue = this.readyQueues.get(j);
                    queue.cancelAll();
                    if (queue.futureTasks.isEmpty()) {
                        this.readyQueues.remove(j);
                    }
                }
            } finally {
                // Clearing the flag in finally means a later call can become the waiter again,
                // however the wait ended.
                this.waiting = false;
            }
        }
        return null;
    }

}
