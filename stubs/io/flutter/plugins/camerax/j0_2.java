// Stand-in under an obfuscated name for a camerax compiled lambda class taking a target and a kind.
// Its body is not known here: it keeps what it was given, and running it does nothing more.
package io.flutter.plugins.camerax;

public final class j0_2 implements Runnable {
    public final Object a;
    public final int b;

    public j0_2(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
    }
}
