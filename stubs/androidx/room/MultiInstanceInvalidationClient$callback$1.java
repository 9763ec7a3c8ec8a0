// Stand-in under its compiled name for Room's multi-instance invalidation callback class, read
// through the static field a.
package androidx.room;

public final class MultiInstanceInvalidationClient$callback$1 {
    public static Object a;

    private MultiInstanceInvalidationClient$callback$1() {
    }
}
