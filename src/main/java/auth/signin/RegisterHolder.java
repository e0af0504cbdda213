package auth.signin;

import remote.ApiHandle;

public final class RegisterHolder
{
    public final ApiMethod method;
    public final int featureId;
    public final ApiHandle listener;

    /**
     * Accepts only a WriteMethod, although the field is typed as ApiMethod.
     */
    public RegisterHolder(WriteMethod method, int featureId, ApiHandle listener)
    {
        this.method = method;
        this.featureId = featureId;
        this.listener = listener;
    }
}
