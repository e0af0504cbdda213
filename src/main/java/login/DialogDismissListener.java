package login;

import android.content.DialogInterface;

/**
 * The OK button of the activity's dialog: closes it.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
