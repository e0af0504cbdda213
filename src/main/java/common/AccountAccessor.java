package common;

import android.os.IInterface;

/**
 * Gives a signed-in account to a remote service.
 */
public interface AccountAccessor extends IInterface
{
    String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";
}
