// Stand-in under an invented name for a menu item hover listener.
package widget;

import android.view.MenuItem;

import menu.MenuModel;

public interface MenuHoverListener {
    void onItemHoverEnter(MenuModel menu, MenuItem item);

    void onItemHoverExit(MenuModel menu, MenuItem item);
}
