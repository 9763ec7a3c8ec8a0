// Stand-in under an obfuscated name for a native object the camerax plugin creates for Dart
// (Flutter plugins are not served): it keeps the proxy API that made it.
package io.flutter.plugins.camerax;

public class b_2 {
    public final c_2 api;

    public b_2(c_2 api) {
        this.api = api;
    }
}
