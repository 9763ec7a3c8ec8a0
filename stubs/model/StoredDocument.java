// Stand-in under an invented name for a stored Firestore document: its key, whether it was found,
// is known to be missing or neither, and whether it has local changes.
package model;

public class StoredDocument {
    public enum State { FOUND, MISSING, UNKNOWN }

    public final Object key;
    private final State state;
    private final boolean localChanges;

    public StoredDocument(Object key, State state, boolean localChanges) {
        this.key = key;
        this.state = state;
        this.localChanges = localChanges;
    }

    public boolean isFound() {
        return state == State.FOUND;
    }

    public boolean isMissing() {
        return state == State.MISSING;
    }

    public boolean hasLocalChanges() {
        return localChanges;
    }
}
