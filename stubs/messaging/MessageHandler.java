// Stand-in under an invented name for a message channel's handler: each message is answered
// through its reply.
package messaging;

import channel.MessageReply;

public interface MessageHandler {
    void handleMessage(Object message, MessageReply reply);
}
