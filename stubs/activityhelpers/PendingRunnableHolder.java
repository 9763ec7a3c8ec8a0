// Stand-in under an invented name for a holder of a runnable waiting to run.
package activityhelpers;

public final class PendingRunnableHolder {
    public Runnable pending;
}
