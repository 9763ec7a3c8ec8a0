// Stand-in under an invented name for a message channel's reply callback.
package channel;

public interface MessageReply {
    void reply(Object reply);
}
