// Stand-in under an invented name for a codec's callback state: the flushes still awaited, the
// shut-down flag and the internal error, all guarded by lock; flushInternal counts the flushes done.
package codec;

public class CodecCallback {
    public final Object lock = new Object();
    public boolean shutDown;
    public long pendingFlushCount;
    public Exception internalException;
    public int flushes;

    public void flushInternal() {
        flushes++;
    }
}
