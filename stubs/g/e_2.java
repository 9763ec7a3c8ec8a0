// Stand-in under an obfuscated name for a registered activity-result callback holder; a is the
// callback, null once it is gone.
package g;

public final class e_2 {
    public final b_2 a;

    public e_2(b_2 a) {
        this.a = a;
    }
}
