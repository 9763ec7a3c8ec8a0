// Stand-in under an obfuscated name for a firebase_messaging plugin object whose U() is a one-off
// step; it counts the times it ran.
package io.flutter.plugins.firebase.messaging;

public class d_2 {
    public int runs;

    public void U() {
        runs++;
    }
}
