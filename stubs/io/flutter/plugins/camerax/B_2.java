// Stand-in under an obfuscated name for the camerax plugin's remove-strong-reference callback
// (Flutter plugins are not served): a is the identifier of the instance.
package io.flutter.plugins.camerax;

public class B_2 {
    public final long a;

    public B_2(long a) {
        this.a = a;
    }
}
