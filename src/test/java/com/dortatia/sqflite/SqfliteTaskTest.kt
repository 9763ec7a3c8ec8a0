/*
 * Two Robolectric checks. The first covers what h_2.c passes to b for a task given with or without
 * an e_2. The second covers g_2 bringing up a thread that its d posts to.
 */
package com.dortatia.sqflite

import android.os.Process
import app.fido.session.ResultDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import workers.WorkerListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SqfliteTaskTest {
    @Test
    fun handsOutTasksWithOrWithoutDatabase() {
        val db = e_2(7)
        val task = Runnable {}
        val queued = ArrayList<f_2>()
        // Only b records anything, so queued shows exactly what c handed over, one entry per call.
        val queue = object : h_2 {
            override fun start() {}
            override fun a() {}
            override fun b(task: f_2) { queued.add(task) }
        }
        queue.c(db, task)
        queue.c(null, task)
        // The first f_2 should keep db in a with kind 5 and the task in b, and calling a should
        // give 7, the value db was built with. With a null database, both a and its result are
        // null.
        assertTrue(queued[0].a.target === db && queued[0].a.kind == 5 && queued[0].b === task)
        assertEquals(7, queued[0].a())
        assertNull(queued[1].a)
        assertNull(queued[1].a())
    }

    @Test
    fun startsItsHandlerThread() {
        val worker = g_2("db-worker", Process.THREAD_PRIORITY_BACKGROUND)
        val listener = object : WorkerListener {}
        worker.a(listener)
        val ran = CountDownLatch(1)
        // The latch counts down only if the block runs on thread c, which proves that d posts to
        // that thread. The five-second wait gives the thread time to start.
        worker.d.post { if (Thread.currentThread() === worker.c) ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        assertTrue(worker.c.name == "db-worker" && worker.d.looper === worker.c.looper)
        assertSame(listener, worker.e)
        // Quitting c ends the thread so it does not outlive the test.
        worker.c.quit()
    }
}
