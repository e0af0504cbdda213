package api;

import com.google.android.gms.common.api.Status;

/**
 * The exception a failed call's task carries.
 */
public class ApiError extends Exception
{
    public final Status status;

    public ApiError(Status status)
    {
        super(status.statusCode + ": " + status.message);
        this.status = status;
    }
}
