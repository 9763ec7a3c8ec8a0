// Stand-in for an invented measurement service host (a telemetry service): its log helper,
// whose error log writes to Logcat.
package support;

import android.util.Log;

public class ServiceHost {
    public LogHelper logHelper;

    public static void ensureInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static class LogHelper {
        public final LogChannel errorLog = new LogChannel(Log.ERROR);
    }

    public static final class LogChannel {
        private final int priority;

        LogChannel(int priority) {
            this.priority = priority;
        }

        public void logValue(Object value, String message) {
            Log.println(priority, "FA", message + ": " + value);
        }
    }
}
