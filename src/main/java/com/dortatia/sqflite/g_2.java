/*
 * Keeps a thread name and priority; a(listener) starts a background HandlerThread with them, binds
 * a Handler to its looper and stores the listener, all under the instance lock.
 */
package com.dortatia.sqflite;

import android.os.Handler;
import android.os.HandlerThread;

import workers.WorkerListener;

public final class g_2 {
    public final String a;
    public final int b;
    public Handler d;
    public WorkerListener e;
    public f_2 f;
    public HandlerThread c;

    public g_2(String threadName, int threadPriority) {
        this.a = threadName;
        this.b = threadPriority;
    }

    public final synchronized void a(WorkerListener listener) {
        HandlerThread handlerThread = new HandlerThread(
                this.a,
                this.b
        );
        this.c = handlerThread;
        // The thread must be started before getLooper(), which returns null for a thread that has
        // not started.
        handlerThread.start();
        this.d = new Handler(this.c.getLooper());
        this.e = listener;
    }
}
