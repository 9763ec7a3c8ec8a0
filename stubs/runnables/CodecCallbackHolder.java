// Stand-in under an invented name for a holder of a codec's error listener.
package runnables;

public class CodecCallbackHolder {
    public final Object listener;

    public CodecCallbackHolder(Object listener) {
        this.listener = listener;
    }
}
