/*
 * Drives ApiManager.connect end to end with a stub remote service. It covers clients with and
 * without sign-in, failed reports and sign-ins, and suspension. Each test connects, queues writes
 * on the returned ClientConnection, and idles the main looper so that posted reports are handled.
 * It then checks the task outcome, whether the client is connected, or the sign-in holder. The
 * static helpers build a two-byte write, read a failed task's status code and idle the looper, and
 * CallsTest reuses them.
 */
package auth.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.os.Looper;

import api.ApiError;
import api.ClientBase;
import common.AccountAccessor;
import common.AccountAccessorStub;
import common.AccountResponse;
import common.RequestData;
import connection.ApiFeature;
import connection.ConnectResult;
import holder.Holder;
import remote.RemoteServiceProxy;
import remote.RemoteServiceStub;
import signin.SignInResponse;
import tasks.TaskSource;
import widget.ClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest
{
    final ApiManager manager = new ApiManager(RuntimeEnvironment.getApplication());
    /**
     * There is one stub per test instance, and the tests count the requests it has received.
     */
    final RemoteServiceStub remote = new RemoteServiceStub();
    final Account account = new Account("reader@portal.example", "com.welvania");

    static WriteMethod write(TaskSource source)
    {
        // Each call builds a new queue around nested Holders whose inner value is a RequestData
        // holding the bytes {1, 2}.
        return new WriteMethod(new CallbackQueue(new Holder(new Holder(new RequestData(new byte[] {1, 2}))), new ApiFeature[0]), source, null);
    }

    static int failedCode(TaskSource source)
    {
        // Only valid once the task has failed with an ApiError: a null exception throws
        // NullPointerException, and any other exception type throws ClassCastException.
        return ((ApiError) source.task.exception).status.statusCode;
    }

    static void idle()
    {
        // Runs everything posted to the main looper, which is where ApiManager handles connection
        // reports.
        shadowOf(Looper.getMainLooper()).idle();
    }

    DefaultClient client(boolean signIn)
    {
        DefaultClient client = new DefaultClient();
        client.remote = remote;
        client.signInRequired = signIn;
        return client;
    }

    @Test
    public void clientWithoutSignInGetsItsRemoteServiceAndRunsWaitingCalls()
    {
        DefaultClient client = client(false);
        // This client does not require sign-in, so ApiManager never reads the null config.
        ClientConnection connection = manager.connect(client, null);
        TaskSource source = new TaskSource();
        // The client has no service yet, so ClientConnection.run puts the write in waiting instead
        // of running it.
        connection.run(write(source));
        assertFalse(source.task.complete);
        // Handles the code 0 report; the client then gets its remote service, and its
        // onServiceReady, connection::runWaiting, sends the queued write.
        idle();
        assertSame(remote, ((RemoteServiceProxy) client.getService()).remote);
        assertTrue(source.task.complete);
        assertEquals(1, remote.received.size());
    }

    @Test
    public void failedReportFailsTheWaitingCallsWithItsCode()
    {
        // remote is left null, so the connect report is not 0. onConnectionFailed puts the
        // report's errorCode into the Status, which is why the waiting write fails with code 1.
        DefaultClient client = new DefaultClient();
        TaskSource source = new TaskSource();
        manager.connect(client, null).run(write(source));
        idle();
        assertFalse(client.isConnected());
        assertEquals(1, failedCode(source));
    }

    @Test
    public void signInHandsTheAccountsAccessorToTheClient()
    {
        DefaultClient client = client(true);
        // Sign-in reads this config only here, during connect: it uses the account, and the holder
        // is expected to end up with the config's scopes.
        ClientConnection connection = manager.connect(client, new ClientConfig(account, Set.of("profile")));
        idle();
        ConnectionHolder holder = connection.signIn.coordinator;
        assertSame(account, ((AccountAccessorStub) holder.signInResult).account);
        assertEquals(Set.of("profile"), holder.scopes);
        assertTrue(client.isConnected());
        // After answering, the sign-in client is expected to no longer be connected.
        assertFalse(connection.signIn.service.connected);

        // a failed account result reaches reportConnectionFailure, which disconnects the client
        connection.signIn.onSignInResponse(new SignInResponse(new ConnectResult(0), new AccountResponse(new ConnectResult(8), null)));
        idle();
        assertFalse(client.isConnected());
    }

    @Test
    public void failedSignInsAndReportsEndTheConnection()
    {
        // no account: the sign-in service answers code 4
        TaskSource noAccount = new TaskSource();
        ClientConnection connection = manager.connect(client(true), new ClientConfig(null, Set.of("profile")));
        // The write queued before idling is the call that the failed sign-in should fail.
        connection.run(write(noAccount));
        idle();
        assertEquals(4, failedCode(noAccount));
        // A failed sign-in leaves the sign-in client disconnected as well.
        assertFalse(connection.signIn.service.connected);

        // no scopes: code 4 too
        TaskSource noScopes = new TaskSource();
        manager.connect(client(true), new ClientConfig(account, null)).run(write(noScopes));
        idle();
        assertEquals(4, failedCode(noScopes));

        // a report for a key no longer registered is dropped
        DefaultClient dropped = client(false);
        manager.connect(dropped, null);
        // Clearing connections before idling removes the key while the client's report is still
        // posted, so the client never gets its service.
        manager.connections.clear();
        idle();
        assertFalse(dropped.isConnected());

        // a SecurityException from getRemoteService: disconnected, code 10
        ClientBase refusing = new ClientBase()
        {
            @Override
            public void getRemoteService(AccountAccessor accessor, Set scopes)
            {
                throw new SecurityException("not allowed");
            }
        };
        // A live binder makes connect report 0, so getRemoteService is reached and throws; with no
        // remote, the report would fail earlier with code 1.
        refusing.remote = remote;
        TaskSource refused = new TaskSource();
        manager.connect(refusing, null).run(write(refused));
        idle();
        assertEquals(10, failedCode(refused));
    }

    @Test
    public void suspendedConnectionKeepsCallsForTheNextOneOrFailsWith17()
    {
        DefaultClient client = client(true);
        ClientConnection connection = manager.connect(client, new ClientConfig(account, Set.of("profile")));
        idle();
        // failOnSuspend is still false here, so suspension only disconnects the client, and the
        // write run next waits instead of failing.
        connection.signIn.onConnectionSuspended(1);
        assertFalse(client.isConnected());
        TaskSource failed = new TaskSource();
        connection.run(write(failed));

        // With failOnSuspend set, the next suspension is expected to fail the waiting calls with
        // code 17 instead of keeping them.
        connection.failOnSuspend = true;
        connection.signIn.onConnectionSuspended(1);
        assertEquals(17, failedCode(failed));

        TaskSource next = new TaskSource();
        // The connection still accepts writes after that; this one waits because the client stays
        // disconnected.
        connection.run(write(next));
        assertFalse(next.task.complete);
        // Handing the client its service again is expected to run onServiceReady, which sends the
        // waiting write and completes its task.
        client.getRemoteService(null, Set.of());
        assertTrue(next.task.complete);
    }
}
