// Stand-in under an invented name for a callback answered with a string result or an error message.
package callbacks;

public interface StringResultCallback {
    void onResult(String result);

    void onError(String message);
}
