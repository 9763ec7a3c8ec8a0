// Stand-in under an invented name for a player message: its type and payload go to its target,
// and markAsProcessed records the outcome and wakes any thread waiting on the message.
package player;

public class PlayerMessageQueue {
    public interface Target {
        void handleMessage(int type, Object payload) throws PlayerException;
    }

    public final Target target;
    public final int type;
    public final Object payload;
    public boolean processed;
    public boolean delivered;

    public PlayerMessageQueue(Target target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }

    public synchronized void markAsProcessed(boolean delivered) {
        this.delivered = delivered;
        processed = true;
        notifyAll();
    }
}
