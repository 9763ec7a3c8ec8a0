// Stand-in under an obfuscated name for a scan reader; c is the listener its scans go to.
package B;

public final class v0_2 {
    public final Object c;

    public v0_2(Object c) {
        this.c = c;
    }
}
