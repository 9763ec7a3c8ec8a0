// Stand-in under an obfuscated name for a state check: g throws with the message when the condition
// does not hold.
package w0;

public final class d_2 {
    private d_2() {
    }

    public static void g(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
