/*
 * Robolectric tests for TaskDispatcher kinds whose targets need Android classes. run builds a
 * dispatcher for one target and kind and runs it once on the test thread.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.nfc.NfcAdapter
import android.os.HandlerThread
import audio.AudioCapture
import audio.AudioState
import audioholder.AudioCaptureHolder
import com.lansavik.operonda.MainActivity
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import dispatch.MultiArgTask
import futures.RetryHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.PlayerMessage
import state.ScanState

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherAndroidTest {
    private fun run(target: Any?, kind: Int) = TaskDispatcher(target, kind).run()

    @Test
    fun kind7TellsFlutterOfAnUnrecognizedNfcTag() {
        // Launching with a tag-discovered intent that carries no tag ends in one
        // onNfcUnrecognizedTag call on the deep-link channel, sent once the main looper has run.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(NfcAdapter.ACTION_TAG_DISCOVERED)).setup().get()
        ShadowLooper.idleMainLooper()
        val sent = activity.flutterEngine.dartExecutor.sentToDart("com.lansavik.operonda/deep_link")
        assertEquals(listOf("onNfcUnrecognizedTag"), sent.map { it.method })
    }

    @Test
    fun kind0SchedulesTheNextSetupAfterTheCurrentOneUnlessCancelled() {
        val queued = mutableListOf<Runnable>()
        // The executor only queues, so the test sees exactly what kind 2 schedules.
        val session = RecorderSession { queued += it }
        val retry = SetupVideoRetry(session, "camera", "listener", 2)
        val cancelled = SetupVideoRetry(session, "camera", "listener", 3).apply { isCancelled = true }
        run(RetryHandle(retry), 0)
        run(RetryHandle(cancelled), 0)
        // Running the retries with kind 0 schedules nothing yet; they wait on the current setup
        // future.
        assertEquals(0, queued.size)
        // Completing the setup with kind 2 queues one kind-17 task for the uncancelled retry,
        // carrying its camera session and listener; the cancelled one adds nothing.
        run(session, 2)
        val next = queued.single() as MultiArgTask
        assertSame(retry, next.a)
        assertEquals(listOf("camera", "listener", 17), listOf(next.b, next.c, next.kind))
    }

    @Test
    fun kinds4And6StopAndStartSendingByState() {
        val started = AudioCapture().apply { state = AudioState.STARTED; sending = true }
        // Kind 4 takes a started capture back to CONFIGURED and stops sending; a released capture
        // stays released.
        run(started, 4)
        assertEquals(AudioState.CONFIGURED, started.state)
        assertFalse(started.sending)
        val released = AudioCapture().apply { state = AudioState.RELEASED }
        run(released, 4)
        assertEquals(AudioState.RELEASED, released.state)
        // Kind 6 on a capture that is not started only marks it pending; once it is started, kind
        // 6 turns sending on.
        run(AudioCaptureHolder(started), 6)
        assertTrue(started.pending)
        assertFalse(started.sending)
        started.state = AudioState.STARTED
        run(AudioCaptureHolder(started), 6)
        assertTrue(started.sending)
    }

    @Test
    fun kind10DeliversTheMessageAndMarksItProcessedEvenWhenTheHandlerThrows() {
        var got = listOf<Any?>()
        val looper = HandlerThread("messages").apply { start() }.looper
        // Each message targets a handler thread's looper and is sent before kind 10 delivers it on
        // the test thread.
        fun message(target: PlayerMessage.Target, type: Int, payload: Any?) =
            PlayerMessage({}, target, Timeline.EMPTY, 0, Clock.DEFAULT, looper).setType(type).setPayload(payload).send()
        val ok = message({ type, payload -> got = listOf(type, payload) }, 3, "p")
        run(ok, 10)
        assertEquals(listOf(3, "p"), got)
        // Delivery marks the message processed, so blockUntilDelivered returns true instead of
        // waiting.
        assertTrue(ok.blockUntilDelivered())
        val error = ExoPlaybackException.createForRemote("bad")
        val failing = message({ _, _ -> throw error }, 1, null)
        // An ExoPlaybackException from the handler comes back wrapped in a RuntimeException, and
        // the message is still marked delivered.
        val thrown = assertThrows(RuntimeException::class.java) { run(failing, 10) }
        assertSame(error, thrown.cause)
        assertTrue(failing.blockUntilDelivered())
        looper.quit()
    }

    @Test
    fun kind20SendsTheActiveNetworkTypesToTheSink() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        val events = mutableListOf<Any?>()
        // Kind 20 reads the active network's capabilities and sends the sink one list, here just
        // wifi.
        run(ConnectivityBroadcastReceiver(manager) { events += it }, 20)
        assertEquals(listOf(listOf("wifi")), events)
    }

    @Test
    fun kinds25And26EndTheThreadAndTheBusyScan() {
        val thread = HandlerThread("scan").apply { start() }
        // getLooper waits until the thread has prepared its looper, so kind 25 has a looper to
        // quit.
        thread.looper
        run(thread, 25)
        // Kind 25 quits the looper, letting the thread end within the join timeout.
        thread.join(5000)
        assertFalse(thread.isAlive)
        val scan = ScanState().apply { busy = true }
        run(scan, 26)
        assertFalse(scan.busy)
    }
}
