// Stand-in under an invented name for a codec error listener.
package codec;

public interface CodecErrorListener {
    void onError(int code, String message, Throwable cause);
}
