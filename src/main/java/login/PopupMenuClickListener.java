package login;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.welvania.WelvaNia.R;
import com.welvania.WelvaNia.WelvaNia;

/**
 * The account popup's items: item 1 picks account type "1", item 2 type "2". The picked item is
 * hidden next time, and focus goes back to the field that had it.
 */
public final class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener
{
    public final WelvaNia activity;

    public PopupMenuClickListener(WelvaNia activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean first = item.getItemId() == R.id.menu_item_1;
        if (!first && item.getItemId() != R.id.menu_item_2) return false;
        activity.accountType = first ? "1" : "2";
        activity.menuItem1Visible = !first;
        activity.menuItem2Visible = first;
        if (activity.emailFocused) activity.emailField.requestFocus();
        else if (activity.passwordFocused) activity.passwordField.requestFocus();
        return true;
    }
}
