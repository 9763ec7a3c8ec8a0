// Stand-in for an invented menu presenter callback.
package menu;

public interface MenuCallback {
    boolean canSelect(MenuModel menu);

    void onItemChanged(MenuModel menu, boolean allMenusAreClosing);
}
