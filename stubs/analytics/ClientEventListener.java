// Stand-in under an invented name for the measurement client's event listener.
package analytics;

import android.os.Bundle;

public interface ClientEventListener {
    void onClientEvent(String origin, String name, Bundle params);
}
