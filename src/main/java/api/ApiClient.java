package api;

import common.AccountAccessor;
import common.ConnectionReportCallbacks;

import java.util.Set;

/**
 * A client of a remote service, as ApiManager connects it.
 */
public interface ApiClient
{
    /**
     * Starts connecting; how it went reaches callbacks, and onServiceReady runs once the client
     * has its remote service.
     */
    void connect(ConnectionReportCallbacks callbacks, Runnable onServiceReady);

    boolean requiresSignIn();

    Set getScopes();

    void getRemoteService(AccountAccessor accessor, Set scopes);

    boolean isConnected();

    void disconnect(String reason);
}
