/*
 * Plain JUnit tests, one per TaskDispatcher kind, for targets that need no Android runtime. Each
 * builds a target, runs TaskDispatcher(target, kind) once and checks the target's state, including
 * what remains when the target's own work throws. The last test shows kind 29 sending a
 * JobRunner's step to its serial runner.
 */
package app.dispatch

import activityhelpers.ActivityHelper
import activityhelpers.PendingRunnableHolder
import analytics.EventCollector
import analytics.EventInvoker
import androidx.lifecycle.J_2
import androidx.lifecycle.n_2
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.RoomDatabase
import callbacks.DeferredCallback
import channelreply.PendingReply
import codec.CodecCallback
import com.dortatia.sqflite.e_2
import com.google.firebase.storage.t_2
import executorimpl.SerialTaskRunner
import idle.IdleListener
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.u_2
import io.flutter.plugins.camerax.j0_2
import io.flutter.plugins.camerax.x_2
import io.flutter.plugins.firebase.messaging.d_2
import java.io.ByteArrayInputStream
import jobs.JobRunner
import org.altbeacon.beacon.powersave.BackgroundPowerSaverInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import scheduling.ScheduledJob
import sink.OutputTracker
import sink.TrackRenderer
import tasks.QueuedTask
import work.WorkItem

class TaskDispatcherTest {
    private fun run(target: Any?, kind: Int) = TaskDispatcher(target, kind).run()
    /**
     * Return type Nothing lets it end any lambda as a throw.
     */
    private fun fail(): Nothing = throw IllegalStateException()

    @Test
    fun kind1ProcessesTheRecorderTask() {
        var ran = 0
        run(RecorderTask { ran++ }, 1)
        assertEquals(1, ran)
    }

    @Test
    fun kind2CompletesTheSetupFuture() {
        // Kind 2 completes the setup future; this executor runs its tasks inline.
        val session = RecorderSession { it.run() }
        run(session, 2)
        assertTrue(session.currentSetupFuture().isDone)
    }

    @Test
    fun kind3SendsPauseWhenNothingIsResumedAndStopWhenNothingIsStarted() {
        val idle = J_2()
        // A fresh J_2 gets ON_PAUSE then ON_STOP and ends with c and d true; a set to 1 allows
        // only ON_PAUSE and leaves d false; b set to 1 blocks both; b set with c already true
        // gives only ON_STOP.
        run(idle, 3)
        assertEquals(listOf(n_2.ON_PAUSE, n_2.ON_STOP), idle.f.handled)
        assertTrue(idle.c && idle.d)
        val started = J_2().apply { a = 1 }
        run(started, 3)
        assertEquals(listOf(n_2.ON_PAUSE), started.f.handled)
        assertFalse(started.d)
        val resumed = J_2().apply { b = 1 }
        run(resumed, 3)
        assertEquals(emptyList<n_2>(), resumed.f.handled)
        val paused = J_2().apply { b = 1; c = true }
        run(paused, 3)
        assertEquals(listOf(n_2.ON_STOP), paused.f.handled)
    }

    @Test
    fun kinds5And22OnlyCheckTheTargetType() {
        // The Boolean constructor selects kind 5; kinds 5 and 22 run without error on a matching
        // target and throw ClassCastException on any other.
        val deferred = TaskDispatcher(object : DeferredCallback {}, false)
        assertEquals(5, deferred.kind)
        deferred.run()
        run(object : IdleListener {}, 22)
        assertThrows(ClassCastException::class.java) { run("x", 5) }
        assertThrows(ClassCastException::class.java) { run("x", 22) }
    }

    @Test
    fun kind8FinishesTheStorageStepEvenWhenItThrows() {
        val ok = t_2 {}
        // Kind 8 marks the step finished whether or not it throws, and the exception still reaches
        // the caller.
        run(ok, 8)
        assertTrue(ok.finished)
        val failing = t_2 { fail() }
        assertThrows(IllegalStateException::class.java) { run(failing, 8) }
        assertTrue(failing.finished)
    }

    @Test
    fun kind9RunsTheSqfliteQueueUntilLIsSetAndKeepsAHeadThatThrows() {
        val db = e_2()
        val ran = mutableListOf<Int>()
        db.f += QueuedTask { ran += 1 }
        db.f += QueuedTask { ran += 2; db.l = 1 }
        db.f += QueuedTask { ran += 3 }
        // Kind 9 runs f from the front, dropping each task after it runs, and stops once l is set,
        // so task 3 stays queued.
        run(db, 9)
        assertEquals(listOf(1, 2), ran)
        assertEquals(1, db.f.size)
        val failing = QueuedTask { fail() }
        db.f.add(0, failing)
        db.l = null
        // A throwing head is not removed: the exception propagates and the task stays first,
        // leaving two queued.
        assertThrows(IllegalStateException::class.java) { run(db, 9) }
        assertEquals(2, db.f.size)
        assertSame(failing, db.f[0])
    }

    @Test
    fun kind11RunsThePendingRunnableOnceButKeepsItWhenItThrows() {
        var ran = 0
        val holder = PendingRunnableHolder().apply { pending = Runnable { ran++ } }
        // The pending runnable is cleared after it runs, so a second run does nothing.
        run(holder, 11)
        run(holder, 11)
        assertEquals(1, ran)
        assertNull(holder.pending)
        val failing = Runnable { fail() }
        holder.pending = failing
        // A runnable that throws stays pending, since clearing follows a successful run.
        assertThrows(IllegalStateException::class.java) { run(holder, 11) }
        assertSame(failing, holder.pending)
    }

    @Test
    fun kind12HandsTheHelperItsTurn() {
        var ran = 0
        run(ActivityHelper { ran++ }, 12)
        assertEquals(1, ran)
    }

    @Test
    fun kind13SendsTheEventBeforeReleasingTheListeners() {
        val collector = EventCollector()
        // After kind 13 runs, an event sent through the collector still reaches its listeners as
        // 1028.
        run(collector, 13)
        collector.sendEvent(0L, 1, EventInvoker(0))
        assertEquals(listOf(1028), collector.listeners.received)
    }

    @Test
    fun kind14AnswersNotImplemented() {
        var answer = ""
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { answer = "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error" }
            override fun notImplemented() { answer = "notImplemented" }
        }
        // Kind 14 answers notImplemented.
        run(PendingReply(result), 14)
        assertEquals("notImplemented", answer)
    }

    @Test
    fun kind15ExecutesTheWorkItemAlsoFromTheReorderedConstructor() {
        var ran = 0
        // The kind-first constructor, given an extra middle argument, still runs the work item
        // once.
        TaskDispatcher(15, "dropped", WorkItem { ran++ }).run()
        assertEquals(1, ran)
    }

    @Test
    fun kind16ResetsTheRendererOnlyFrom300000() {
        val renderer = TrackRenderer()
        val tracker = OutputTracker().apply { elapsed = 299_999L; listenerHolder.owner = renderer }
        // At 299999 kind 16 changes nothing; at 300000 it resets elapsed to 0 and marks the
        // renderer's reset pending.
        run(tracker, 16)
        assertEquals(299_999L, tracker.elapsed)
        assertFalse(renderer.resetPending)
        tracker.elapsed = 300_000L
        run(tracker, 16)
        assertEquals(0L, tracker.elapsed)
        assertTrue(renderer.resetPending)
    }

    @Test
    fun kind17TurnsThePlatformSettingOff() {
        val platform = u_2()
        run(platform, 17)
        assertEquals(false, platform.enabled)
    }

    @Test
    fun kind18RunsTheCameraxStep() {
        val step = x_2()
        run(step, 18)
        assertEquals(1, step.runs)
    }

    @Test
    fun kind19RunsTheMessagingStep() {
        val step = d_2()
        run(step, 19)
        assertEquals(1, step.runs)
    }

    @Test
    fun kind21FlushesOnTheLastPendingCompletionAndRecordsTooManyAsAnError() {
        val callback = CodecCallback().apply { pendingFlushCount = 2L }
        // Kind 21 decrements pendingFlushCount and flushes when it reaches 0: 2 becomes 1 with no
        // flush, then 0 with one flush.
        run(callback, 21)
        assertEquals(1L, callback.pendingFlushCount)
        assertEquals(0, callback.flushes)
        run(callback, 21)
        assertEquals(1, callback.flushes)
        // A further run drops the count to -1 without flushing and records an
        // IllegalStateException; after shutDown the count is left unchanged.
        run(callback, 21)
        assertEquals(-1L, callback.pendingFlushCount)
        assertEquals(1, callback.flushes)
        assertTrue(callback.internalException is IllegalStateException)
        callback.shutDown = true
        run(callback, 21)
        assertEquals(-1L, callback.pendingFlushCount)
    }

    @Test
    fun kind23PutsThePowerSaverInBackgroundMode() {
        val saver = BackgroundPowerSaverInternal()
        run(saver, 23)
        assertTrue(saver.backgroundMode)
    }

    @Test
    fun kind24DrainsTheStream() {
        val stream = ByteArrayInputStream(ByteArray(3000))
        // Kind 24 reads the stream to its end, leaving nothing available.
        run(stream, 24)
        assertEquals(0, stream.available())
    }

    @Test
    fun kind27RunsTheJob() {
        var ran = 0
        run(ScheduledJob { ran++ }, 27)
        assertEquals(1, ran)
    }

    @Test
    fun kind28NotifiesTheInvalidationObserversOfTheTables() {
        val seen = mutableListOf<Set<String>>()
        val database = object : RoomDatabase() {
            override fun createOpenHelper(config: DatabaseConfiguration) = throw UnsupportedOperationException()
            // The tracker watches tables t and u.
            override fun createInvalidationTracker() = InvalidationTracker(this, "t", "u")
            override fun clearAllTables() {}
        }
        database.invalidationTracker.addObserver(object : InvalidationTracker.Observer("t") {
            override fun onInvalidated(tables: Set<String>) { seen += tables }
        })
        `MultiInstanceInvalidationClient$callback$1`.a = database.invalidationTracker
        // Kind 28 treats the array as table names: the observer of t hears only t from t and x,
        // and nothing from u.
        run(arrayOf("t", "x"), 28)
        run(arrayOf("u"), 28)
        assertEquals(listOf(setOf("t")), seen)
    }

    @Test
    fun otherKindsSendTheJobRunnerStepToItsSerialRunner() {
        val sent = mutableListOf<Runnable>()
        val runner = JobRunner(object : SerialTaskRunner() {
            override fun execute(task: Runnable) { sent += task }
        })
        // Kind 29 posts a j0_2 step holding the runner and 23 to the runner's serial executor
        // rather than running it.
        run(runner, 29)
        val step = sent.single() as j0_2
        assertSame(runner, step.a)
        assertEquals(23, step.b)
    }
}
