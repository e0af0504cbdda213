package common;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;

/**
 * The local AccountAccessor of an account; in this process its binder gives itself back.
 */
public final class AccountAccessorStub extends Binder implements AccountAccessor
{
    public final Account account;

    public AccountAccessorStub(Account account)
    {
        this.account = account;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }
}
