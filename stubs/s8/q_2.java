// Stand-in under an obfuscated name for a continuation's on-cancellation callback type; only the type is used.
package s8;

public interface q_2 {
}
