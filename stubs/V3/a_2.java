// Stand-in under an obfuscated name for the lock-screen calls that replace FLAG_SHOW_WHEN_LOCKED
// and FLAG_TURN_SCREEN_ON on API 27+: f and g turn them on, d and e off.
package V3;

import android.app.Activity;

public final class a_2 {
    private a_2() {
    }

    public static void d(Activity activity) {
        activity.setShowWhenLocked(false);
    }

    public static void e(Activity activity) {
        activity.setTurnScreenOn(false);
    }

    public static void f(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void g(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
