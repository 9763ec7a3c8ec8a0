// Stand-in under an invented name for an activity helper: handle runs its action.
package activityhelpers;

public final class ActivityHelper {
    private final Runnable action;

    public ActivityHelper(Runnable action) {
        this.action = action;
    }

    public static void handle(ActivityHelper helper) {
        helper.action.run();
    }
}
