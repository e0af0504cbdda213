/*
 * Holds only the MenuCallback set on it, which is null until it is assigned.
 */
package menu;

public final class MenuModel
{
    public MenuCallback callback;
}
