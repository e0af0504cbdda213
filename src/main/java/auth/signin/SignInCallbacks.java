package auth.signin;

import android.content.Context;
import android.os.Handler;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;
import connection.ConnectResult;
import remote.ClientBuilder;
import signin.SignInCallbacksBase;
import signin.SignInClient;
import signin.SignInResponse;
import signindefaults.SignInDefaults;
import widget.ClientConfig;

import java.util.Set;

/**
 * Forwards sign-in service callbacks to coordinator; coordinator and service must be set before
 * any callback arrives.
 */
public final class SignInCallbacks
        extends SignInCallbacksBase
        implements ConnectionCallbacks, ConnectionFailedListener
{
    public static final ClientBuilder defaultFactory = SignInDefaults.clientBuilder;
    public SignInClient service;
    public ConnectionHolder coordinator;
    public final Context context;
    public final Handler handler;
    public final ClientConfig clientSettings;
    public final Set scopes;
    public final ClientBuilder clientFactory;

    public SignInCallbacks(Context context, Handler handler, ClientConfig clientSettings)
    {
        // Registers this object under the descriptor, so queryLocalInterface in this process
        // returns it instead of a proxy.
        attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
        this.context = context;
        this.handler = handler;
        this.clientSettings = clientSettings;
        // Scopes are read from the config once, at construction.
        scopes = (Set) clientSettings.requiredScopes;
        clientFactory = defaultFactory;
    }

    @Override
    public final void onConnectionSuspended(int cause)
    {
        ConnectionHolder holder = coordinator;
        ClientConnection connection = holder.manager.connections.get(holder.clientKey);
        if (connection != null) {
            // With failOnSuspend set, a suspension becomes failure code 17 instead of onSuspended.
            if (connection.failOnSuspend) {
                connection.reportConnectionFailure(new ConnectResult(17));
            } else {
                connection.onSuspended(cause);
            }
        }
    }

    @Override
    public final void onSignInFailed(ConnectResult result)
    {
        coordinator.reportError(result);
    }

    @Override
    public final void onSignInComplete()
    {
        service.signIn(this);
    }

    @Override
    public final void onSignInResponse(SignInResponse response)
    {
        handler.post(new DispatchTask(this, response, 1));
    }
}
