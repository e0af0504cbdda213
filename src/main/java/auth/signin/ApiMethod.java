package auth.signin;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import connection.ApiFeature;
import dispatch.MultiCallback;

/**
 * Base for calls run against a ClientConnection; subclasses report failures through
 * setFailedResult or onException.
 */
public abstract class ApiMethod
{
    public final int requiredFeatureCount;

    public ApiMethod(int requiredFeatureCount)
    {
        this.requiredFeatureCount = requiredFeatureCount;
    }

    /**
     * Builds status 19 with "ClassName: message". A missing message gives, for example,
     * "DeadObjectException: null".
     */
    public static Status statusFromRemoteException(RemoteException remoteException)
    {
        String str = remoteException.getClass().getSimpleName();
        return new Status(19, str + ": "
                + remoteException.getLocalizedMessage(), null, null);
    }

    public abstract void runOn(ClientConnection connection)
            throws DeadObjectException;

    public abstract void setFailedResult(Status status);

    public abstract void updateTracking(MultiCallback tracker, boolean flag);

    public abstract void onException(RuntimeException runtimeException);

    public abstract boolean isReady(ClientConnection connection);

    public abstract ApiFeature[] getRequiredFeatures(ClientConnection connection);
}
