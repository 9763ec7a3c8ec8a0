// Stand-in under an invented name for a channel call waiting for its reply: holds the result to
// answer.
package channelreply;

public final class PendingReply {
    public final Object result;

    public PendingReply(Object result) {
        this.result = result;
    }
}
