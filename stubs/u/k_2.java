// Stand-in under an obfuscated name for a holder of a capture callback, b.
package u;

public final class k_2 {
    public final Object b;

    public k_2(Object b) {
        this.b = b;
    }
}
