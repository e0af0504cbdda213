/*
 * Where ApiClient.connect reports how connecting went, as a ConnectResult.
 */
package common;

import connection.ConnectResult;

public interface ConnectionReportCallbacks
{
    void onConnectionReport(ConnectResult result);
}
