package tasks;

/**
 * The producer's side of a task.
 */
public final class TaskSource
{
    public final TaskState task = new TaskState();

    /**
     * Completes the task with the exception and runs its listeners.
     */
    public void setException(Exception exception)
    {
        synchronized (task.lock) {
            task.checkNotComplete();
            task.complete = true;
            task.exception = exception;
        }
        task.listenerQueue.drainQueue(task);
    }
}
