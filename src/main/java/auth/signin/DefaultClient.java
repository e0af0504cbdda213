package auth.signin;

import api.ClientBase;

/**
 * Declares no members of its own; all behaviour comes from ClientBase.
 */
public final class DefaultClient
        extends ClientBase
{
}
