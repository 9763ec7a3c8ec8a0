// Stand-in under an obfuscated name for a camera's exposure-compensation control: b is whether the
// camera is active, c its camera control, d its exposure state, f the running request's completer
// and C its capture-result listener; b() ends the running request.
package U7;

public final class d0_2 {
    public boolean b;
    public final Object c;
    public final Object d;
    public Object f;
    public Object C;

    public d0_2(Object c, Object d) {
        this.c = c;
        this.d = d;
    }

    public void b() {
        if (f != null) {
            ((k0.i_2) f).d(new B.o_2("Replaced by a new exposure compensation request."));
        }
        f = null;
        C = null;
    }
}
