// Stand-in under an obfuscated name for CameraX's ImageCapture use case.
package B;

public class j0_2 extends U0_2 {
}
