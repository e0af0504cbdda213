/*
 * Receives a MenuModel through onMenuChanged; MenuModel keeps one of these in its callback field.
 */
package menu;

public interface MenuCallback
{
    void onMenuChanged(MenuModel menu);
}
