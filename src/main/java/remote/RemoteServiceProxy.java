package remote;

import android.os.IBinder;

import binder.BaseProxy;

/**
 * The remote service's face in this process; a write is its transaction 1.
 */
public final class RemoteServiceProxy extends BaseProxy
{
    public static final String DESCRIPTOR = "remote.IRemoteService";

    public RemoteServiceProxy(IBinder remote)
    {
        super(remote, DESCRIPTOR);
    }
}
