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
     * Here the ConnectResult goes into result and the int into statusCode; code must not be null.
     */
    public ConnectionResultHolder(ConnectResult code, int result)
    {
        Checks.notNull(code);
        this.result = code;
        statusCode = result;
    }
}
