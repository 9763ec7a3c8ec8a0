// Stand-in under an obfuscated name for a result known without launching anything; a is the result.
package h;

public final class a_2 {
    public final Object a;

    public a_2(Object a) {
        this.a = a;
    }
}
