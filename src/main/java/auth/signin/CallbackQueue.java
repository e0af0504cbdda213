package auth.signin;

import android.os.IBinder;
import android.os.Parcel;

import api.ApiClient;
import binder.BaseProxy;
import common.RequestData;
import connection.ApiFeature;
import holder.Holder;
import remote.RemoteClient;
import remote.RemoteServiceProxy;
import tasks.TaskListener;
import tasks.TaskSource;
import tasks.TaskState;

import java.util.ArrayDeque;

/**
 * Used two ways. As a listener queue, queue is an ArrayDeque guarded by lock. From the second
 * constructor, queue holds a request Holder, lock holds the feature array, and draining is a flag
 * read by WriteMethod.
 */
public final class CallbackQueue {
    public final Object lock;
    public Object queue;
    public boolean draining;

    public CallbackQueue() {
        lock = new Object();
    }

    /**
     * Only valid for the second form: queue is a Holder whose value is a Holder of RequestData.
     */
    public void sendRequest(ApiClient client, TaskSource callback) {
        try {
            Holder request = (Holder) ((Holder) queue).value;
            BaseProxy proxy = (RemoteServiceProxy) ((RemoteClient) client).getService();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(proxy.descriptor);
            RequestData data = (RequestData) request.value;
            // A leading 0 or 1 tells the receiver whether request data follows.
            if (data == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                data.writeToParcel(parcel, 0);
            }
            try {
                // A one-way call has no reply parcel and does not wait.
                proxy.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
            } finally {
                parcel.recycle();
            }
            TaskState task = callback.task;
            synchronized (task.lock) {
                // After sending, the task completes with a null result; checkNotComplete throws if
                // it was already complete.
                task.checkNotComplete();
                task.complete = true;
                task.result = null;
            }
            ((CallbackQueue) task.listenerQueue).drainQueue(task);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only one thread drains at a time; other callers return at once, and the active drainer also
     * runs listeners queued meanwhile. Listeners run outside the lock.
     */
    public void drainQueue(TaskState task)
    {
        synchronized (lock)
        {
            if ((queue == null) || (draining)) {
                return;
            }
            draining = true;
        }
        while (true) {
            TaskListener listener;
            synchronized (lock) {
                listener = (TaskListener) ((ArrayDeque) queue).poll();
                if (listener == null) {
                    // draining is cleared in the same locked block that saw the queue empty, so a
                    // listener added afterwards starts a new drain.
                    draining = false;
                    return;
                }
            }
            listener.onComplete(task);
        }
    }

    public CallbackQueue(Holder request, ApiFeature[] features) {
        this.queue = request;
        this.lock = features;
        draining = false;
    }

    // rethrows checked exceptions (the remote call's RemoteException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
