// Stand-in under its compiled name for Room's multi-instance invalidation callback class, read
// through the static field a: the invalidation tracker whose observers a remote invalidation
// notifies.
package androidx.room;

public final class MultiInstanceInvalidationClient$callback$1 {
    public static InvalidationTracker a;

    private MultiInstanceInvalidationClient$callback$1() {
    }
}
