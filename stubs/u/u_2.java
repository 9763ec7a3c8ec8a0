// Stand-in under an obfuscated name for a holder of a camera device state callback, b.
package u;

public final class u_2 {
    public final Object b;

    public u_2(Object b) {
        this.b = b;
    }
}
