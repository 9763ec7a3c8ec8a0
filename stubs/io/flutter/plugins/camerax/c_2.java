// Stand-in under an obfuscated name for a camerax plugin proxy API (Flutter plugins are not
// served): a is its registrar.
package io.flutter.plugins.camerax;

public class c_2 {
    public final PigeonProxyApiRegistrar a;

    public c_2(PigeonProxyApiRegistrar a) {
        this.a = a;
    }
}
