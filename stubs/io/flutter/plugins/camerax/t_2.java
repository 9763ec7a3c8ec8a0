// Stand-in under an obfuscated name for the camerax plugin's pigeon error (Flutter plugins are not
// served): a is the code, b the message, c the details.
package io.flutter.plugins.camerax;

public class t_2 extends RuntimeException {
    public final String a;
    public final String b;
    public final Object c;

    public t_2(String a, String b, Object c) {
        super(b);
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
