package api;

import com.google.android.gms.common.api.Status;

/**
 * An ApiError whose Status carries a resolution (its PendingIntent c).
 */
public class ResolvableApiError extends ApiError
{
    public ResolvableApiError(Status status)
    {
        super(status);
    }
}
