/*
 * Pairs a result dispatcher with a callback; a() reads field c of the dispatcher's target, or
 * returns null when no dispatcher was given.
 */
package com.dortatia.sqflite;

import app.fido.session.ResultDispatcher;

public final class f_2 {
    public final ResultDispatcher a;
    public final Runnable b;

    public f_2(ResultDispatcher dispatcher, Runnable callback) {
        this.a = dispatcher;
        this.b = callback;
    }

    public final Integer a() {
        ResultDispatcher dispatcher = this.a;
        // The target is cast to e_2, so a dispatcher built around any other type throws
        // ClassCastException here.
        return dispatcher != null ? ((e_2) dispatcher.target).c : null;
    }
}
