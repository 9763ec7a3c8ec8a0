// Stand-in under an obfuscated name for a Firebase Storage task step: k runs the step's work and a
// marks the step finished.
package com.google.firebase.storage;

public class t_2 {
    private final Runnable work;
    public boolean finished;

    public t_2(Runnable work) {
        this.work = work;
    }

    public void k() {
        work.run();
    }

    public void a() {
        finished = true;
    }
}
