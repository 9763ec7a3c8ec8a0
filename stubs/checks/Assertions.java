// Stand-in for an invented assertion helper.
package checks;

public final class Assertions {
    private Assertions() {
    }

    public static void hardAssert(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError("hardAssert failed: " + message);
        }
    }
}
