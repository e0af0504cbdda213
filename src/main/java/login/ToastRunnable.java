package login;

import com.welvania.WelvaNia.WelvaNia;

/**
 * Shows a title and message in the activity's dialog; posted to the main thread.
 */
public final class ToastRunnable implements Runnable
{
    public final WelvaNia activity;
    public final String title;
    public final String message;

    public ToastRunnable(WelvaNia activity, String title, String message)
    {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run()
    {
        activity.showDialog(title, message);
    }
}
