package api;

public interface ConnectionCallbacks
{
    /**
     * The sign-in service is connected: signing in can start.
     */
    void onSignInComplete();

    void onConnectionSuspended(int cause);
}
