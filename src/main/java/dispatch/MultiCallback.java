package dispatch;

import tasks.TaskState;

import java.util.Map;

/**
 * A task callback whose work is picked by kind. A tracker keeps its Map of pending sources in
 * target; kind 3's target is a tracker, and source the task source it waits for.
 */
public final class MultiCallback
{
    public final Object target;
    public final Object source;
    public final int kind;

    public MultiCallback(Object target, Object source, int kind)
    {
        this.target = target;
        this.source = source;
        this.kind = kind;
    }

    public void onTaskComplete(TaskState task)
    {
        if (kind == 3) {
            // the finished source is no longer pending
            ((Map) ((MultiCallback) target).target).remove(source);
        }
    }
}
