// Stand-in under an obfuscated name for CameraX's UseCase (camera-core is not served).
package B;

public abstract class U0_2 {
}
