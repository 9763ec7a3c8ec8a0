// Stand-in under an invented name for the measurement network response listener.
package analytics;

import java.util.Map;

public interface NetworkResponseListener {
    void onResponse(String appId, int status, Throwable error, byte[] body, Map headers);
}
