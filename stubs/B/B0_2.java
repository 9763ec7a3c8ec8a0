// Stand-in under an obfuscated name for CameraX's Preview use case.
package B;

public class B0_2 extends U0_2 {
}
