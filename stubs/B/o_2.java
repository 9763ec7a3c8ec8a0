// Stand-in under an obfuscated name for the error a camera operation fails with when it cannot run.
package B;

public final class o_2 extends Exception {
    public o_2(String message) {
        super(message);
    }
}
