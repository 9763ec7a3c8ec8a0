// Stand-in under an obfuscated name for a JSON response; nothing is read from it here.
package g6;

public final class c_2 {
}
