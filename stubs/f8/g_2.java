// Stand-in under an obfuscated name for the outcome value that callbacks hand to NfcManagerPlugin; only the type is used.
package f8;

public class g_2 {
}
