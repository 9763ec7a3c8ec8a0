/*
 * Bundles many unrelated small jobs into one Runnable type. Each instance holds an untyped target
 * and an integer kind, and run() casts target to the type that kind expects and then does that one
 * job. The branches share no state, and the instance keeps nothing beyond its two fields, so a
 * given instance does the same job each time it runs. If the target does not match what its kind
 * expects, run() throws ClassCastException. Any kind other than 0 to 28 falls to the last branch,
 * which treats the target as a JobRunner.
 */
package app.dispatch

import android.net.ConnectivityManager
import android.os.HandlerThread
import activityhelpers.ActivityHelper
import activityhelpers.PendingRunnableHolder
import analytics.EventCollector
import analytics.EventInvoker
import androidx.lifecycle.J_2
import androidx.lifecycle.n_2
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import audio.AudioCapture
import audio.AudioState
import audioholder.AudioCaptureHolder
import callbacks.DeferredCallback
import channelreply.PendingReply
import codec.CodecCallback
import com.google.firebase.storage.t_2
import com.lansavik.operonda.MainActivity
import com.dortatia.sqflite.e_2
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import dispatch.MultiArgTask
import executorimpl.SerialTaskRunner
import futures.RetryHandle
import idle.IdleListener
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.u_2
import io.flutter.plugins.camerax.j0_2
import io.flutter.plugins.camerax.x_2
import io.flutter.plugins.firebase.messaging.d_2
import java.io.InputStream
import java.util.Arrays
import jobs.JobRunner
import logging.Logger
import network.CapabilityMapper
import org.altbeacon.beacon.powersave.BackgroundPowerSaverInternal
import org.apache.tika.parser.external.ExternalParser
import androidx.media3.common.util.Log
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.PlayerMessage
import scheduling.ScheduledJob
import sink.OutputTracker
import sink.TrackRenderer
import state.ScanState
import tasks.QueuedTask
import work.WorkItem

/**
 * A [Runnable] that runs one of several small tasks on [target], selected by [kind].
 */
class TaskDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Takes the kind first and drops the middle argument, so it builds the same dispatcher as the
     * (target, kind) constructor.
     */
    constructor(kind: Int, ignored: Any?, target: Any?) : this(target, kind)

    /**
     * Always uses kind 5, whose branch only casts the callback; the flag is not stored.
     */
    constructor(callback: DeferredCallback, flag: Boolean) : this(callback, 5)

    override fun run() {
        when (kind) {
            0 -> {
                // Both casts must succeed before the cancel check, so a handle holding any other
                // retry type throws here.
                val retry = (target as RetryHandle).retry as SetupVideoRetry
                if (!retry.isCancelled) {
                    Logger.debug("Recorder", "Retry setupVideo #" + retry.retryCount)
                    val session = retry.cameraSession
                    val listener = retry.recordingListener
                    val recorder = retry.recorder
                    // The listener is chained onto the recorder's current setup future and runs on
                    // the recorder's executor, so the retried step waits for that setup to finish.
                    recorder.currentSetupFuture().addListener(MultiArgTask(retry, session, listener, 17), recorder.executor)
                }
            }

            1 -> (target as RecorderTask).process()

            2 -> (target as RecorderSession).completer.set(null)

            3 -> {
                val owner = target as J_2
                val registry = owner.f
                // When b is zero, c is set and ON_PAUSE is sent to registry f. ON_STOP then goes
                // out only when a is also zero and c is set, whether c was set by this run or
                // earlier, and d records that ON_STOP was sent.
                if (owner.b == 0) {
                    owner.c = true
                    registry.e(n_2.ON_PAUSE)
                }
                if (owner.a == 0 && owner.c) {
                    registry.e(n_2.ON_STOP)
                    owner.d = true
                }
            }

            4 -> {
                val source = target as AudioCapture
                // Ordinal 1 moves the capture back to CONFIGURED and applies that state, ordinal 2
                // only logs a warning, and any other ordinal does nothing; ordinals follow
                // AudioState's declaration order.
                val ordinal = source.state.ordinal
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        Logger.warn("AudioSource", "AudioSource is released. Calling stop() is a no-op.")
                    }
                } else {
                    source.setState(AudioState.CONFIGURED)
                    source.applyState()
                }
            }

            // Only checks that the target is present.
            5 -> target as DeferredCallback

            6 -> {
                val source = (target as AudioCaptureHolder).capture as AudioCapture
                // pending is set even when the capture is not STARTED, so the request is recorded;
                // only a started capture begins sending at once.
                source.pending = true
                if (source.state == AudioState.STARTED) {
                    source.startSending()
                }
            }

            7 -> MainActivity.notifyUnrecognizedNfcTag(target as MethodChannel)

            8 -> {
                val task = target as t_2
                // a() runs even when k() throws, and the exception still propagates afterward.
                try {
                    task.k()
                } finally {
                    task.a()
                }
            }

            9 -> {
                val database = target as e_2
                val queue = database.f
                // Runs queued tasks from the head in order until the queue is empty or l becomes
                // non-null. An entry is removed only after its runnable returns, so a runnable
                // that throws stays at the head.
                while (!queue.isEmpty() && database.l == null) {
                    (queue[0] as QueuedTask).runnable.run()
                    queue.removeAt(0)
                }
            }

            10 -> {
                val message = target as PlayerMessage
                try {
                    // The empty block only acquires and then releases the message's monitor before
                    // delivery.
                    synchronized(message) {}
                    try {
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        // The message counts as processed even when the handler throws.
                        message.markAsProcessed(true)
                    }
                } catch (e: ExoPlaybackException) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    // The checked ExoPlaybackException is rethrown unchecked after logging.
                    throw RuntimeException(e)
                }
            }

            11 -> {
                val holder = target as PendingRunnableHolder
                val pending = holder.pending
                if (pending != null) {
                    // pending is cleared only after run() returns, so a runnable that throws stays
                    // pending.
                    pending.run()
                    holder.pending = null
                }
            }

            12 -> ActivityHelper.handle(target as ActivityHelper)

            13 -> {
                val collector = target as EventCollector
                collector.sendEvent(collector.currentEventTime(), 1028, EventInvoker(8))
                // The event is sent before the listeners are released.
                collector.listeners.release()
            }

            14 -> ((target as PendingReply).result as MethodChannel.Result).notImplemented()

            15 -> (target as WorkItem).execute()

            16 -> {
                val tracker = target as OutputTracker
                // Only an elapsed value of at least 300000 flags the renderer and resets elapsed
                // to zero; smaller values leave both unchanged.
                if (tracker.elapsed >= 300000L) {
                    (tracker.listenerHolder.owner as TrackRenderer).resetPending = true
                    tracker.elapsed = 0L
                }
            }

            17 -> (target as u_2).e(false)

            18 -> (target as x_2).g()

            19 -> (target as d_2).U()

            20 -> {
                val receiver = target as ConnectivityBroadcastReceiver
                val sink = receiver.b
                val manager = receiver.a.b as ConnectivityManager
                // activeNetwork can be null, in which case the capability lookup receives null;
                // the mapped result is sent to sink b.
                sink.success(CapabilityMapper.toTypes(manager.getNetworkCapabilities(manager.activeNetwork)))
            }

            21 -> {
                val callback = target as CodecCallback
                synchronized(callback.lock) {
                    if (!callback.shutDown) {
                        // Each run consumes one pending flush. For example, with a count of 2 the
                        // first run leaves 1 and does nothing, the second reaches 0 and flushes,
                        // and a third would reach -1 and record an IllegalStateException instead.
                        // Once shutDown is set, runs change nothing.
                        callback.pendingFlushCount -= 1L
                        val remaining = callback.pendingFlushCount
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                val error = IllegalStateException()
                                // The lock is already held here; Kotlin synchronized uses
                                // reentrant monitors, so this inner block does not deadlock.
                                synchronized(callback.lock) {
                                    callback.internalException = error
                                }
                            } else {
                                callback.flushInternal()
                            }
                        }
                    }
                }
            }

            // Only checks that the target is present.
            22 -> target as IdleListener

            23 -> BackgroundPowerSaverInternal.a(target as BackgroundPowerSaverInternal)

            24 -> ExternalParser.a(target as InputStream)

            25 -> (target as HandlerThread).quit()

            // Only clears the busy flag.
            26 -> (target as ScanState).busy = false

            27 -> (target as ScheduledJob).runJob()

            28 -> {
                @Suppress("UNCHECKED_CAST")
                val tables = target as Array<String>
                val callbackState = `MultiInstanceInvalidationClient$callback$1`.a
                // Observers receive a copy of the table names, spread as varargs.
                val tablesCopy = Arrays.copyOf(tables, tables.size)
                callbackState.notifyObserversByTableNames(*tablesCopy)
            }

            else -> {
                // Handles every kind not listed above; the runner's taskRunner must be a
                // SerialTaskRunner.
                val runner = target as JobRunner
                (runner.taskRunner as SerialTaskRunner).execute(j0_2(runner, 23))
            }
        }
    }
}
