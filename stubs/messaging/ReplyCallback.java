// Stand-in under an invented name for the callback that receives the reply to a
// remove-reference message.
package messaging;

public interface ReplyCallback {
    void onRemoveReference(Object reply);
}
