// Stand-in under an obfuscated name for the CameraX plugin's reply helper: a replies with an
// error, b with a value.
package io.flutter.plugins.camerax;

public final class C0_2 {
    private C0_2() {
    }

    public static void a(Throwable error, X_2 callback) {
        callback.reply(null, error);
    }

    public static void b(Object value, X_2 callback) {
        callback.reply(value, null);
    }
}
