package auth.signin;

import common.Checks;
import connection.ConnectResult;
import model.Record;

/**
 * result holds a Record[] or a ConnectResult, depending on the constructor used.
 */
public final class ConnectionResultHolder
{
    public final int statusCode;
    public final Object result;

    public ConnectionResultHolder(int statusCode, Record[] result)
    {
        this.statusCode = statusCode;
        this.result = result;
    }

    /**
     * Here result must not be null.
     */
    public ConnectionResultHolder(ConnectResult result, int statusCode)
    {
        Checks.notNull(result);
        this.result = result;
        this.statusCode = statusCode;
    }
}
