// Stand-in under an invented name for a value a camera call succeeds with.
package support;

public class CameraResultValue {
}
