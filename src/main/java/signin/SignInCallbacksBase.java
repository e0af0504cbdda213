package signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What the sign-in service calls back.
 */
public abstract class SignInCallbacksBase extends Binder implements IInterface
{
    /**
     * The sign-in service's answer.
     */
    public abstract void onSignInResponse(SignInResponse response);

    @Override
    public IBinder asBinder()
    {
        return this;
    }
}
