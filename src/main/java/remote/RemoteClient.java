package remote;

/**
 * A client that reaches a remote service; getService gives its RemoteServiceProxy.
 */
public interface RemoteClient
{
    Object getService();
}
