// Stand-in under an obfuscated name for the camerax plugin's reply helper: a answers a callback with an
// error, b with a value.
package io.flutter.plugins.camerax;

public final class C0_2 {
    public static void a(Throwable error, X_2 callback) {
        callback.failure(error);
    }

    public static void b(Object value, X_2 callback) {
        callback.success(value);
    }
}
