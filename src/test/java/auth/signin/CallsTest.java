/*
 * Runs write and unregister calls on connections that are already up and checks how each one ends.
 * A write's bytes should reach the stub and its task should complete with null. A RemoteException
 * should fail the task with code 19, and a DeadObjectException should leave the call waiting while
 * the client disconnects. Tracking entries should leave the pending map once listeners run on the
 * main looper. Helpers connect a DefaultClient to a chosen binder and build binders whose every
 * transaction throws.
 */
package auth.signin;

import static auth.signin.ConnectionTest.failedCode;
import static auth.signin.ConnectionTest.idle;
import static auth.signin.ConnectionTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import api.ResolvableApiError;
import common.RequestData;
import connection.ApiFeature;
import dispatch.MultiCallback;
import holder.Holder;
import remote.RemoteServiceStub;
import tasks.TaskSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric supplies the Android classes, the application context and a main looper that these
 * tests advance with idle().
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest
{
    /**
     * JUnit makes a new instance for each test, so connections registered by one test never reach
     * another.
     */
    final ApiManager manager = new ApiManager(RuntimeEnvironment.getApplication());

    ClientConnection connected(IBinder remote)
    {
        DefaultClient client = new DefaultClient();
        client.remote = remote;
        // The null config works here only because ApiManager reads config just for clients that
        // require sign-in.
        ClientConnection connection = manager.connect(client, null);
        // Runs the posted connect handling so that the client has its service before the test
        // makes any call.
        idle();
        return connection;
    }

    static Binder failing(RemoteException failure)
    {
        return new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                // Any transaction on this binder throws failure back to the caller, so every call
                // sent through it fails with that exception.
                throw failure;
            }
        };
    }

    /**
     * Lets a checked exception out of a method that declares none. The cast to T is erased, which
     * is how HashMap.remove below can throw DeadObjectException.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> Object sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    @Test
    public void writeSendsTheRequestAndTrackingForgetsItWhenDone()
    {
        RemoteServiceStub remote = new RemoteServiceStub();
        ClientConnection connection = connected(remote);
        Map pending = new HashMap();
        // This is the tracker: its target is the pending map from which kind 3 callbacks remove
        // finished sources. Its own kind, 0, does nothing when a task completes.
        MultiCallback tracker = new MultiCallback(pending, null, 0);
        TaskSource source = new TaskSource();
        WriteMethod method = write(source);
        // With true, updateTracking is expected to record the source in pending, mapped to TRUE.
        method.updateTracking(tracker, true);
        assertEquals(Boolean.TRUE, pending.get(source));

        connection.run(method);
        // The stub records each RequestData it receives; {1, 2} is the payload that
        // ConnectionTest.write builds.
        assertArrayEquals(new byte[] {1, 2}, remote.received.get(0).data);
        assertTrue(source.task.complete);
        assertNull(source.task.result);
        assertNull(source.task.exception);
        // Task listeners run on the main looper by default, so the pending entry can only be gone
        // after idling.
        idle();
        assertTrue(pending.isEmpty());

        // tracking a task already complete forgets it as soon as its listener runs
        method.updateTracking(tracker, false);
        idle();
        assertTrue(pending.isEmpty());
    }

    @Test
    public void writeFailures()
    {
        TaskSource refused = new TaskSource();
        // A RemoteException from the transaction is expected to fail the task with an ApiError
        // carrying code 19. The status message should be the exception's simple class name,
        // followed by ": " and its message.
        connected(failing(new RemoteException("refused"))).run(write(refused));
        assertEquals(19, failedCode(refused));
        assertEquals("RemoteException: refused", ((api.ApiError) refused.task.exception).status.message);

        // a dead remote does not fail the task: the call waits for the next connection
        TaskSource dead = new TaskSource();
        // ClientConnection.run catches DeadObjectException, puts the write back in waiting and
        // calls onSuspended(1). The disconnect that follows clears the service, so the client
        // reports not connected and exactly one call is left waiting.
        ClientConnection connection = connected(failing(new DeadObjectException()));
        connection.run(write(dead));
        assertFalse(dead.task.complete);
        assertFalse(connection.client.isConnected());
        assertEquals(1, connection.waiting.size());

        TaskSource resolvable = new TaskSource();
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // setFailedResult is called here without any connection. A Status that carries a
        // PendingIntent should surface as a ResolvableApiError rather than a plain ApiError.
        write(resolvable).setFailedResult(new Status(6, "resolve", resolution, null));
        assertTrue(resolvable.task.exception instanceof ResolvableApiError);

        // The inner Holder holds null instead of a RequestData. Because the queue's draining flag
        // is set, the WriteMethod constructor is expected to reject it.
        CallbackQueue draining = new CallbackQueue(new Holder(new Holder(null)), new ApiFeature[0]);
        draining.draining = true;
        assertThrows(IllegalArgumentException.class, () -> new WriteMethod(draining, new TaskSource(), null));
    }

    @Test
    public void unregisterRemovesTheRegistration()
    {
        ClientConnection connection = connected(new RemoteServiceStub());
        // A registration stored under the null key; running UnregisterMethod is expected to remove
        // it and complete its task with FALSE.
        connection.listeners.put(null, new RegisterHolder(write(new TaskSource()), 1, null));
        TaskSource source = new TaskSource();
        connection.run(new UnregisterMethod(source));
        assertTrue(connection.listeners.isEmpty());
        assertEquals(Boolean.FALSE, source.task.result);

        TaskSource none = new TaskSource();
        // The map is now empty. The test expects this second unregister to fail its task with
        // NullPointerException rather than with an ApiError.
        connection.run(new UnregisterMethod(none));
        assertTrue(none.task.exception instanceof NullPointerException);

        // This map's remove throws DeadObjectException, so the unregister hits a dead remote.
        // Unlike the write case, the task is expected to fail with code 19, and the client still
        // ends up disconnected.
        connection.listeners = new HashMap()
        {
            @Override
            public Object remove(Object key)
            {
                return sneakyThrow(new DeadObjectException());
            }
        };
        TaskSource dead = new TaskSource();
        connection.run(new UnregisterMethod(dead));
        assertEquals(19, failedCode(dead));
        assertFalse(connection.client.isConnected());
    }
}
