package auth.signin;

import api.ApiClient;
import common.AccountAccessor;
import common.ConnectionReportCallbacks;
import connection.ConnectResult;

import java.util.Set;

/**
 * Keeps a client's sign-in state and hands connection reports to the manager's handler.
 */
public final class ConnectionHolder
        implements ConnectionReportCallbacks
{
    public final ApiManager manager;
    /**
     * signInResult and scopes are filled by a kind 1 DispatchTask; resolving is set by kind 0.
     */
    public AccountAccessor signInResult;
    public Set scopes;

    public boolean resolving;

    public final ApiClient client;

    public final ClientKey clientKey;

    public ConnectionHolder(ApiManager manager, ApiClient client, ClientKey clientKey)
    {
        this.manager = manager;
        signInResult = null;
        scopes = null;
        resolving = false;
        this.client = client;
        this.clientKey = clientKey;
    }

    /**
     * Does nothing if no connection is registered under clientKey any more.
     */
    public final void reportError(ConnectResult status)
    {
        ClientConnection connection = (ClientConnection) manager.connections.get(clientKey);
        if (connection != null) {
            connection.reportConnectionFailure(status);
        }
    }

    @Override
    public final void onConnectionReport(ConnectResult result)
    {
        // The report is handled on the manager's handler thread as DispatchTask kind 0, not on the
        // caller's thread.
        manager.handler.post(new DispatchTask(this, result, 0));
    }
}
