package auth.signin;

import api.ApiClient;

/**
 * The key of a client's connection in ApiManager.connections.
 */
public final class ClientKey
{
    public final ApiClient client;

    public ClientKey(ApiClient client)
    {
        this.client = client;
    }
}
