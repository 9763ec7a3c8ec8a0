// Stand-in for an invented performance session: its id, and the messages of a list of sessions
// (null for none).
package session;

import java.util.List;
import proto.PerfSessionMessage;

public final class PerfSession {
    public final String sessionId;

    public PerfSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public static PerfSessionMessage[] buildProtos(List<PerfSession> sessions) {
        if (sessions.isEmpty()) {
            return null;
        }
        PerfSessionMessage[] messages = new PerfSessionMessage[sessions.size()];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = new PerfSessionMessage(sessions.get(i).sessionId);
        }
        return messages;
    }
}
