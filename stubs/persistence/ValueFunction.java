// Stand-in under an invented name for the local store's row-reading function: maps a value (a Cursor row) to a result.
package persistence;

public interface ValueFunction {
    Object apply(Object value);
}
