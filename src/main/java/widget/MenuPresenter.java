package widget;

import android.view.View;

import menu.MenuModel;

/**
 * Shows a menu in menuView, with an overflow popup; pendingOpen is the open posted but not run yet.
 */
public final class MenuPresenter
{
    public MenuModel menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpen;
}
