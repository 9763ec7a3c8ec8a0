// Stand-in under an invented name for the analytics remote config: long values by flag name.
package analytics;

import java.util.Map;

public class AnalyticsConfig {
    private final Map<String, Long> values;

    public AnalyticsConfig(Map<String, Long> values) {
        this.values = values;
    }

    /** A null appId reads the value shared by all apps. */
    public long getLong(String appId, String flag) {
        return values.get(flag);
    }
}
