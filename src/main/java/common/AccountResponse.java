package common;

import android.os.IBinder;

import connection.ConnectResult;

/**
 * The account part of a sign-in answer: its result and, on success, the account accessor's binder.
 */
public final class AccountResponse
{
    public final ConnectResult result;
    public final IBinder accountBinder;

    public AccountResponse(ConnectResult result, IBinder accountBinder)
    {
        this.result = result;
        this.accountBinder = accountBinder;
    }
}
