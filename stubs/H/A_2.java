// Stand-in under an obfuscated name for the error a JSON request ends with.
package H;

public final class A_2 extends Exception {
}
