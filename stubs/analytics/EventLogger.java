// Stand-in under an invented name for the analytics event logger: writes each event to Logcat.
package analytics;

import android.os.Bundle;
import android.util.Log;

import component.ServiceComponent;

public class EventLogger extends ServiceComponent {
    public EventLogger(AnalyticsService service) {
        super(service);
    }

    public void logEvent(String origin, String name, Bundle params, boolean z, boolean z2, long timestampMillis) {
        Log.i("FA", "Event " + origin + "/" + name + " " + params + " at " + timestampMillis);
    }
}
