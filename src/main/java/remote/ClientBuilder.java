package remote;

import android.content.Context;

import signin.SignInClient;
import widget.ClientConfig;

/**
 * Builds the sign-in client for a client's settings.
 */
public class ClientBuilder
{
    public SignInClient build(Context context, ClientConfig config)
    {
        return new SignInClient(config.account);
    }
}
