package auth.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import api.ApiError;
import common.Checks;
import connection.ApiFeature;
import dispatch.MultiCallback;
import tasks.TaskSource;
import tasks.TaskState;

public final class UnregisterMethod
        extends ApiMethod
{
    public final TaskSource callback;

    public UnregisterMethod(TaskSource callback)
    {
        // Required feature count is 4.
        super(4);
        this.callback = callback;
    }

    @Override
    public final ApiFeature[] getRequiredFeatures(ClientConnection connection)
    {
        Checks.notNull(connection.listeners.get(null));
        return null;
    }

    @Override
    public final boolean isReady(ClientConnection connection)
    {
        Checks.notNull(connection.listeners.get(null));
        // Always reports not ready.
        return false;
    }

    @Override
    public final void setFailedResult(Status status)
    {
        ApiError error = new ApiError(status);
        callback.setException(error);
    }

    @Override
    public final void onException(RuntimeException runtimeException)
    {
        callback.setException(runtimeException);
    }

    /**
     * Unlike WriteMethod, a DeadObjectException fails the task with status 19 before being
     * rethrown.
     */
    @Override
    public final void runOn(ClientConnection connection)
            throws DeadObjectException
    {
        try
        {
            // removeListener throws remote exceptions undeclared; this makes the handlers below legal
            if (false) {
                throw (DeadObjectException) null;
            }
            removeListener(connection);
            return;
        }
        catch (DeadObjectException deadObjectException)
        {
            setFailedResult(ApiMethod.statusFromRemoteException(deadObjectException));
            throw deadObjectException;
        }
        catch (RemoteException remoteException)
        {
            setFailedResult(ApiMethod.statusFromRemoteException(remoteException));
            return;
        }
        catch (RuntimeException runtimeException)
        {
            callback.setException(runtimeException);
        }
        return;
    }

    /**
     * Does no tracking.
     */
    @Override
    public final void updateTracking(MultiCallback tracker, boolean flag) {}

    /**
     * Completes the task with FALSE. If it is already complete, it returns without draining
     * listeners.
     */
    public final void removeListener(ClientConnection connection)
    {
        Checks.notNull(connection.listeners.remove(null));
        TaskSource source = callback;
        Boolean result = Boolean.FALSE;
        TaskState task = source.task;
        synchronized (task.lock)
        {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.result = result;
        }
        ((CallbackQueue) task.listenerQueue).drainQueue(task);
    }
}
