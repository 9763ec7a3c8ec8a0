// Stand-in for an invented action menu controller: its own menu and its presenter callback.
package widget;

import menu.MenuCallback;
import menu.MenuModel;

public class ActionMenuController {
    public MenuModel menu;
    public MenuCallback callback;
}
