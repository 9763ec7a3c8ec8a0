// Stand-in under an obfuscated name for CameraX's VideoCapture use case; z tells whether a use case is one.
package M;

import B.U0_2;

public class f_2 extends U0_2 {
    public static boolean z(U0_2 useCase) {
        return useCase instanceof f_2;
    }
}
