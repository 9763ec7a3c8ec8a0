// Stand-in for an invented profile installer diagnostics callback.
package profile;

public interface DiagnosticsCallback {
    void onCompressed();

    void onResult(int resultCode, Object data);
}
