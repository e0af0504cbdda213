package auth.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import api.ApiError;
import api.ResolvableApiError;
import connection.ApiFeature;
import connection.ErrorMapper;
import dispatch.MultiCallback;
import tasks.TaskExecutor;
import tasks.TaskExecutors;
import tasks.TaskListener;
import tasks.TaskSource;
import tasks.TaskState;

import java.util.ArrayDeque;
import java.util.Map;

public final class WriteMethod
        extends ApiMethod
{
    public final TaskSource callback;
    public final CallbackQueue queue;
    public final ErrorMapper features;

    public WriteMethod(CallbackQueue queue, TaskSource callback, ErrorMapper features)
    {
        // Required feature count is 2.
        super(2);
        this.callback = callback;
        this.queue = queue;
        this.features = features;
        // A queue whose draining flag is set is rejected here; isReady returns that same flag.
        if (queue.draining) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final ApiFeature[] getRequiredFeatures(ClientConnection connection)
    {
        // Returns the feature array that the second CallbackQueue constructor stored in lock.
        return (ApiFeature[]) queue.lock;
    }

    @Override
    public final boolean isReady(ClientConnection connection)
    {
        return queue.draining;
    }

    @Override
    public final void setFailedResult(Status status)
    {
        // When status.resolution is set, the error is wrapped as a ResolvableApiError.
        ApiError error = status.resolution != null ? new ResolvableApiError(status) : new ApiError(status);
        callback.setException(error);
    }

    @Override
    public final void onException(RuntimeException runtimeException)
    {
        callback.setException(runtimeException);
    }

    @Override
    public final void runOn(ClientConnection connection)
            throws DeadObjectException
    {
        TaskSource source = callback;
        try
        {
            // sendRequest throws remote exceptions undeclared; this makes the handlers below legal
            if (false) {
                throw (DeadObjectException) null;
            }
            queue.sendRequest(connection.client, source);
        }
        catch (DeadObjectException deadObjectException)
        {
            // DeadObjectException goes up to the caller without failing the task; other
            // RemoteExceptions fail it with status 19.
            throw deadObjectException;
        }
        catch (RemoteException remoteException)
        {
            setFailedResult(ApiMethod.statusFromRemoteException(remoteException));
        }
        catch (RuntimeException runtimeException)
        {
            source.setException(runtimeException);
        }
    }

    /**
     * Records the source in the tracker map with the flag, then queues a listener that runs a kind
     * 3 MultiCallback when the task finishes.
     */
    @Override
    public final void updateTracking(MultiCallback tracker, boolean flag)
    {
        Boolean value = Boolean.valueOf(flag);
        Map map = (Map) tracker.target;
        TaskSource source = callback;
        map.put(source, value);
        TaskState task = source.task;
        MultiCallback onDone = new MultiCallback(tracker, source, 3);
        TaskExecutor executor = TaskExecutors.defaultExecutor;
        TaskListener listener = new TaskListener(executor, onDone);
        CallbackQueue listeners = (CallbackQueue) task.listenerQueue;
        synchronized (listeners.lock)
        {
            // The listener queue is created lazily, under its lock.
            if (listeners.queue == null) {
                listeners.queue = new ArrayDeque<>();
            }
            ((ArrayDeque) listeners.queue).add(listener);
        }
        // If the task is already complete, this runs the new listener now instead of leaving it
        // queued.
        task.flushIfComplete();
    }
}
