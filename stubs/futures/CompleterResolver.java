// Stand-in under an invented name for a callback-to-future resolver: release is handed the
// completer and returns a label for it.
package futures;

public interface CompleterResolver {
    Object release(Completer completer);
}
