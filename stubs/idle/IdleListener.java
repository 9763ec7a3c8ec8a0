// Stand-in under an invented name for an idle listener type that is only passed along.
package idle;

public interface IdleListener {
}
