package widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup anchored to a view; the framework's PopupMenu shows it.
 */
public final class OverflowPopup
{
    public final View anchor;
    public final PopupMenu popup;
    private boolean showing;

    public OverflowPopup(Context context, View anchor)
    {
        this.anchor = anchor;
        popup = new PopupMenu(context, anchor);
        popup.setOnDismissListener(menu -> showing = false);
    }

    public boolean isShowing()
    {
        return showing;
    }

    /**
     * PopupMenu places itself at its anchor: the offsets and flags are not used.
     */
    public void show(int x, int y, boolean useOffsets, boolean showTitle)
    {
        popup.show();
        showing = true;
    }
}
