package unnamed;

/**
 * Runs a task and boxes its outcome, so a failure reaches the callback as a value instead of being
 * thrown on the pool thread.
 */
public final class CatchingTask implements Task {
    public final Task task;

    public CatchingTask(Task task) {
        this.task = task;
    }

    @Override
    public final Object invoke() {
        Object result;
        try {
            result = this.task.invoke();
        } catch (Throwable e) {
            // Every throwable, checked ones included, becomes the failure value.
            result = new ResultFailure(e);
        }
        // Success and failure are both wrapped; ResultHelper.exceptionOrNull tells them apart.
        return new ResultHelper(result);
    }
}
