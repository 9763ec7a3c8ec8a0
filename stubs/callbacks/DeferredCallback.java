// Stand-in under an invented name for a callback type that is only passed along.
package callbacks;

public interface DeferredCallback {
}
