// Stand-in under an obfuscated name for a camerax plugin proxy API (Flutter plugins are not
// served): a is its registrar.
package io.flutter.plugins.camerax;

public class j {
    public final PigeonProxyApiRegistrar a;

    public j(PigeonProxyApiRegistrar a) {
        this.a = a;
    }
}
