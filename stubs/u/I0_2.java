// Stand-in under an obfuscated name for a camera control updater: a applies a value and completes
// the completer.
package u;

public interface I0_2 {
    void a(int value, k0.i_2 completer);
}
