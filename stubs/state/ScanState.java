// Stand-in under an invented name for a scan's state: busy while a scan runs.
package state;

public class ScanState {
    public boolean busy;
}
