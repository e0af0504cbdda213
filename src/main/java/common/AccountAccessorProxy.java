/*
 * Wraps a binder from another process as an AccountAccessor, giving BaseProxy the shared
 * AccountAccessor descriptor.
 */
package common;

import android.os.IBinder;

import binder.BaseProxy;

/**
 * An AccountAccessor in another process.
 */
public final class AccountAccessorProxy extends BaseProxy implements AccountAccessor
{
    public AccountAccessorProxy(IBinder remote)
    {
        super(remote, DESCRIPTOR);
    }
}
