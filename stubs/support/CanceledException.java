// Stand-in under an invented name for the failure of a canceled camera call.
package support;

public class CanceledException extends RuntimeException {
}
