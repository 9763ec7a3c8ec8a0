// Stand-in for an invented database server connection (a network service): holds the app-check
// token and records the actions it sends while connected.
package database;

import checks.Assertions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServerConnection {
    public final LogWrapper logger = new LogWrapper("PersistentConnection");
    public final List<String> sentActions = new ArrayList<>();
    public String appCheckToken;
    public boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void sendAppCheckToken(boolean restoreStateAfterComplete) {
        Assertions.hardAssert("Must be connected to send app check.", connected);
        sendAction("appcheck", restoreStateAfterComplete, Collections.singletonMap("token", appCheckToken), null);
    }

    public void sendAction(String action, boolean restoreStateAfterComplete, Map<?, ?> body, Object onComplete) {
        sentActions.add(action + body);
    }
}
