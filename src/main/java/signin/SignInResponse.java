package signin;

import common.AccountResponse;
import connection.ConnectResult;

/**
 * The sign-in service's answer: its result and, on success, the account response.
 */
public final class SignInResponse
{
    public final ConnectResult result;
    public final AccountResponse accountResponse;

    public SignInResponse(ConnectResult result, AccountResponse accountResponse)
    {
        this.result = result;
        this.accountResponse = accountResponse;
    }
}
