package remote;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import common.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the remote service on the Play services side (not rebuilt): takes write calls
 * (transaction 1) and keeps the requests that arrived, null where none was sent.
 */
public final class RemoteServiceStub extends Binder
{
    public final List<RequestData> received = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(RemoteServiceProxy.DESCRIPTOR);
        received.add(data.readInt() == 0 ? null : new RequestData(data));
        return true;
    }
}
