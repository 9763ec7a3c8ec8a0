// Stand-in under an obfuscated name for a capture-result listener waiting for exposure
// compensation index a, then completing b.
package u;

public final class h0_2 {
    public final int a;
    public final k0.i_2 b;

    public h0_2(int a, k0.i_2 b) {
        this.a = a;
        this.b = b;
    }
}
