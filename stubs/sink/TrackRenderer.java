// Stand-in under an invented name for a track renderer: resetPending asks it to reset.
package sink;

public class TrackRenderer {
    public boolean resetPending;
}
