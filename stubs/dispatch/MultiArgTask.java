// Stand-in under an invented name for a compiled lambda class taking three values and a kind. Its
// body belongs to the library and is not known here: it keeps what it was given, and running it
// does nothing more.
package dispatch;

public final class MultiArgTask implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public MultiArgTask(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
