// Stand-in under an invented name for a Flutter channel's reply callback: receives the decoded reply.
package channel;

public interface ReplyHandler {
    void handleChannelMessage(Object reply);
}
