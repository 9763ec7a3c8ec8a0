// Stand-in for an invented callback of state changes.
package widget;

public interface StateCallback {
    void onChanged(int state);
}
