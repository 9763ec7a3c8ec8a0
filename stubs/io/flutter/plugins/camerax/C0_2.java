// Stand-in under an obfuscated name for the CameraX plugin's reply helper and callback outcome: a
// replies with an error, b with a value; an outcome's d tells that it carries an error, c is that error.
package io.flutter.plugins.camerax;

public final class C0_2 {
    public Throwable c;
    public boolean d;

    public static void a(Throwable error, X_2 callback) {
        callback.reply(null, error);
    }

    public static void b(Object value, X_2 callback) {
        callback.reply(value, null);
    }
}
