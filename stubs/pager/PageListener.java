// Stand-in for an invented pager listener.
package pager;

public interface PageListener {
    void onIdle(int page);

    void onOffsetChanged(int page, float offset);
}
