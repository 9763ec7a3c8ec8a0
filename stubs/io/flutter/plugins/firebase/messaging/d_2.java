// Stand-in under an obfuscated name for a firebase_messaging plugin object: a header set whose b
// holds its multimap once created, and whose U() is a one-off step that counts the times it ran.
package io.flutter.plugins.firebase.messaging;

public class d_2 {
    public Object b;
    public int runs;

    public d_2() {
    }

    public d_2(int i, boolean z) {
    }

    public void U() {
        runs++;
    }
}
