// Stand-in under an obfuscated name for a shared constant; b is its single instance.
package X;

public final class g_2 {
    public static final g_2 b = new g_2();

    private g_2() {
    }
}
