// Stand-in under an obfuscated name for a camerax plugin class whose shared instance f is read.
package io.flutter.plugins.camerax;

public final class A_2 {
    public static final A_2 f = new A_2();

    private A_2() {
    }
}
