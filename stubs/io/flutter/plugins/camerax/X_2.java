// Stand-in under an obfuscated name for a CameraX plugin reply callback: a value or an error.
package io.flutter.plugins.camerax;

public interface X_2 {
    void reply(Object value, Throwable error);
}
