// Stand-in under an obfuscated name for a camerax plugin object whose g() is a one-off step; it
// counts the times it ran.
package io.flutter.plugins.camerax;

public class x_2 {
    public int runs;

    public void g() {
        runs++;
    }
}
