package widget;

import android.accounts.Account;

import java.util.Set;

/**
 * A client's sign-in settings: the account to sign in with and the scopes it needs.
 */
public final class ClientConfig
{
    public final Account account;
    public final Set requiredScopes;

    public ClientConfig(Account account, Set requiredScopes)
    {
        this.account = account;
        this.requiredScopes = requiredScopes;
    }
}
