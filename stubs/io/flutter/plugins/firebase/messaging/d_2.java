// Stand-in under an obfuscated name for a header set: b holds its multimap once created.
package io.flutter.plugins.firebase.messaging;

public class d_2 {
    public Object b;

    public d_2(int i, boolean z) {
    }
}
