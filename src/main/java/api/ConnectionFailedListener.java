/*
 * Receives the ConnectResult, with its error code, of a sign-in that failed.
 */
package api;

import connection.ConnectResult;

public interface ConnectionFailedListener
{
    void onSignInFailed(ConnectResult result);
}
