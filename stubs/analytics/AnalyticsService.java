// Stand-in under an invented name for the analytics service: its worker, preferences, log, clock and
// config, and whether analytics is disabled.
package analytics;

import java.time.Clock;

public class AnalyticsService {
    public final WorkerThread worker;
    public final AnalyticsPrefs prefs;
    public final AnalyticsLog log;
    public final AnalyticsConfig config;
    public final Clock clock = Clock.systemUTC();
    private final boolean disabled;

    public AnalyticsService(WorkerThread worker, AnalyticsPrefs prefs, AnalyticsLog log, AnalyticsConfig config, boolean disabled) {
        this.worker = worker;
        this.prefs = prefs;
        this.log = log;
        this.config = config;
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void checkPresent(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not present");
        }
    }
}
