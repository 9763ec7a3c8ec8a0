// Stand-in for an invented sink of analytics events.
package support;

import android.os.Bundle;

public interface EventSink {
    void logEvent(String appId, String name, Bundle params);
}
