// Stand-in under an invented name for a menu; close marks it closed.
package menu;

public class MenuModel {
    public boolean closed;

    public void close(boolean closeAllMenus) {
        closed = true;
    }
}
