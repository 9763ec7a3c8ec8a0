// Stand-in under an obfuscated name for CameraX's StreamSharing use case.
package V;

import B.U0_2;

public class d_2 extends U0_2 {
}
