// Stand-in under an invented name for a deferred task; kind 17 is the lingering menu hover, which closes
// the menu shown after the hovered one.
package runnables;

import menu.ShownMenu;

public final class DeferredTask implements Runnable {
    private final Object next;
    private final int kind;

    public DeferredTask(Object owner, Object next, Object item, Object menu, int kind) {
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 17 && next != null) {
            ((ShownMenu) next).menu.close(false);
        }
    }
}
