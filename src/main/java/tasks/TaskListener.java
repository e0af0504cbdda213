package tasks;

import auth.signin.DispatchTask;

import dispatch.MultiCallback;

/**
 * Runs its callback on its executor (as DispatchTask kind 2) when the task completes.
 */
public final class TaskListener
{
    public final Object lock = new Object();
    public final TaskExecutor executor;
    public MultiCallback callback;

    public TaskListener(TaskExecutor executor, MultiCallback callback)
    {
        this.executor = executor;
        this.callback = callback;
    }

    public void onComplete(TaskState task)
    {
        executor.execute(new DispatchTask(this, task, 2));
    }
}
