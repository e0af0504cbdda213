/*
 * Wraps the binder in remote as a client: connect keeps the ready callback and reports at once
 * whether that binder is alive, getRemoteService builds the RemoteServiceProxy and then runs the
 * callback, and disconnect drops the proxy. isConnected and getService both follow whether service
 * is set.
 */
package api;

import android.os.IBinder;

import common.AccountAccessor;
import common.ConnectionReportCallbacks;
import connection.ConnectResult;
import remote.RemoteClient;
import remote.RemoteServiceProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * A client that reaches its remote service through the binder handed in as remote.
 */
public class ClientBase implements ApiClient, RemoteClient
{
    public IBinder remote;
    public boolean signInRequired;
    public Set scopes = new HashSet();
    public RemoteServiceProxy service;
    public Runnable onServiceReady;

    /**
     * Reports code 0 when the remote service's binder is alive, else 1 (service missing).
     */
    @Override
    public void connect(ConnectionReportCallbacks callbacks, Runnable onServiceReady)
    {
        this.onServiceReady = onServiceReady;
        callbacks.onConnectionReport(new ConnectResult(remote != null && remote.isBinderAlive() ? 0 : 1));
    }

    @Override
    public boolean requiresSignIn()
    {
        return signInRequired;
    }

    @Override
    public Set getScopes()
    {
        return scopes;
    }

    @Override
    public void getRemoteService(AccountAccessor accessor, Set scopes)
    {
        // The proxy is set before the callback runs, so the calls it starts already see
        // isConnected true. connect must have run first, or onServiceReady is still null.
        service = new RemoteServiceProxy(remote);
        onServiceReady.run();
    }

    @Override
    public boolean isConnected()
    {
        return service != null;
    }

    @Override
    public Object getService()
    {
        return service;
    }

    @Override
    public void disconnect(String reason)
    {
        service = null;
    }
}
