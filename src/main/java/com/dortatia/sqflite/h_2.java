/*
 * The default c wraps a non-null reference in a ResultDispatcher, or uses null when there is none,
 * and passes it with the task to b.
 */
package com.dortatia.sqflite;

import app.fido.session.ResultDispatcher;

public interface h_2 {
    void start();

    void a();

    void b(f_2 task);

    default void c(e_2 databaseRef, Runnable task) {
        ResultDispatcher dispatcher = databaseRef == null
                ? null
                : new ResultDispatcher(databaseRef, 5);
        b(new f_2(dispatcher, task));
    }
}
