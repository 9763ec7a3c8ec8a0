// Stand-in for an invented performance session message.
package proto;

public final class PerfSessionMessage {
    public final String sessionId;

    public PerfSessionMessage(String sessionId) {
        this.sessionId = sessionId;
    }
}
