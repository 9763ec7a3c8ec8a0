// Stand-in under an obfuscated name for the lifecycle events the process lifecycle sends.
package androidx.lifecycle;

public enum n_2 {
    ON_PAUSE,
    ON_STOP
}
