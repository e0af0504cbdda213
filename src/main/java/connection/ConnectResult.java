package connection;

/**
 * How connecting or signing in went; errorCode 0 is success.
 */
public final class ConnectResult
{
    public final int errorCode;

    public ConnectResult(int errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public String toString()
    {
        return "ConnectResult{errorCode=" + errorCode + "}";
    }
}
