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
     * signInResult and scopes are filled by a kind 1 DispatchTask; connected is set by kind 0.
     */
    public AccountAccessor signInResult;
    public Set scopes;

    public boolean connected;

    public final ApiClient client;

    public final ClientKey clientKey;

    public ConnectionHolder(ApiManager manager, ApiClient client, ClientKey clientKey)
    {
        this.manager = manager;
        signInResult = null;
        scopes = null;
        connected = false;
        this.client = client;
        this.clientKey = clientKey;
    }

    /**
     * Does nothing if no connection is registered under clientKey any more.
     */
    public final void reportError(ConnectResult result)
    {
        ClientConnection connection = manager.connections.get(clientKey);
        if (connection != null) {
            connection.reportConnectionFailure(result);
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
