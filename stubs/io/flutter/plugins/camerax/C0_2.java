// Stand-in under an obfuscated name for the camerax plugin's callback outcome: d tells that it
// carries an error, c is that error.
package io.flutter.plugins.camerax;

public class C0_2 {
    public Throwable c;
    public boolean d;
}
