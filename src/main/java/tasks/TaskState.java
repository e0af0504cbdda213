package tasks;

import auth.signin.CallbackQueue;

/**
 * A task's outcome: result or exception once complete, and the listeners waiting for it.
 */
public final class TaskState
{
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    public final CallbackQueue listenerQueue = new CallbackQueue();

    public void checkNotComplete()
    {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /**
     * Runs the queued listeners if the task is complete.
     */
    public void flushIfComplete()
    {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listenerQueue.drainQueue(this);
    }
}
