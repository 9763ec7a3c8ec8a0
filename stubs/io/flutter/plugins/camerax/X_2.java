// Stand-in under an obfuscated name for the camerax plugin's reply callback: one success value or one
// error.
package io.flutter.plugins.camerax;

public interface X_2 {
    void success(Object value);

    void failure(Throwable error);
}
