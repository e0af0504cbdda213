package auth.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import api.ApiClient;
import widget.ClientConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects clients: each one's connection is registered in connections under its ClientKey, and
 * its reports are handled on handler (the main thread).
 */
public final class ApiManager
{
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<ClientKey, ClientConnection> connections = new HashMap<>();

    public ApiManager(Context context)
    {
        this.context = context;
    }

    /**
     * Registers the client's connection and starts connecting it. A client that requires sign-in
     * is signed in with config's account at the same time; config is read only then.
     */
    public ClientConnection connect(ApiClient client, ClientConfig config)
    {
        ClientKey key = new ClientKey(client);
        ClientConnection connection = new ClientConnection(client);
        connections.put(key, connection);
        ConnectionHolder holder = new ConnectionHolder(this, client, key);
        if (client.requiresSignIn()) {
            SignInCallbacks signIn = new SignInCallbacks(context, handler, config);
            signIn.coordinator = holder;
            signIn.service = signIn.clientFactory.build(context, config);
            connection.signIn = signIn;
            signIn.onSignInComplete();
        }
        client.connect(holder, connection::runWaiting);
        return connection;
    }
}
