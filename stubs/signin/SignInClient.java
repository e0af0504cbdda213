package signin;

import android.accounts.Account;

import auth.signin.SignInCallbacks;
import common.AccountAccessorStub;
import common.AccountResponse;
import connection.ConnectResult;

/**
 * Stand-in for the sign-in service's client (the service is not rebuilt): it answers from the
 * account it was given, with that account's accessor, or with code 4 (sign-in required) when it
 * has none.
 */
public final class SignInClient
{
    public final Account account;
    public boolean connected = true;

    public SignInClient(Account account)
    {
        this.account = account;
    }

    public void signIn(SignInCallbacks callbacks)
    {
        callbacks.onSignInResponse(account == null
                ? new SignInResponse(new ConnectResult(4), null)
                : new SignInResponse(new ConnectResult(0), new AccountResponse(new ConnectResult(0), new AccountAccessorStub(account))));
    }

    public void disconnect()
    {
        connected = false;
    }
}
