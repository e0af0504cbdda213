package auth.signin;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

import api.ApiClient;
import connection.ConnectResult;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * A client's connection: runs the calls handed to it once the client has its remote service,
 * and fails them when connecting fails.
 */
public final class ClientConnection
{
    public final ApiClient client;
    /**
     * Registrations (RegisterHolder values).
     */
    public Map listeners = new HashMap();
    public final ArrayDeque<ApiMethod> waiting = new ArrayDeque<>();
    public boolean failOnSuspend;
    public SignInCallbacks signIn;

    public ClientConnection(ApiClient client)
    {
        this.client = client;
    }

    /**
     * Runs the method at once when the client has its service; else it waits for the service or
     * for a failure. A method whose remote object died waits for the next connection.
     */
    public void run(ApiMethod method)
    {
        if (!client.isConnected()) {
            waiting.add(method);
            return;
        }
        try {
            method.runOn(this);
        } catch (DeadObjectException deadObjectException) {
            waiting.add(method);
            onSuspended(1);
        }
    }

    public void runWaiting()
    {
        while (client.isConnected() && !waiting.isEmpty()) {
            run(waiting.poll());
        }
    }

    public void reportConnectionFailure(ConnectResult result)
    {
        client.disconnect("Connection failed: " + result.errorCode);
        onConnectionFailed(result, null);
    }

    /**
     * Fails every waiting method with a Status carrying the result's code.
     */
    public void onConnectionFailed(ConnectResult result, Exception exception)
    {
        Status status = new Status(result.errorCode, exception == null ? null : exception.getMessage(), null, result);
        ApiMethod method;
        while ((method = waiting.poll()) != null) {
            method.setFailedResult(status);
        }
    }

    public void onSuspended(int cause)
    {
        client.disconnect("Connection suspended: " + cause);
    }
}
