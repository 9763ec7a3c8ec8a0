/*
 * Plain JUnit tests for ResultDispatcher cases that need no Android runtime: consent decoding,
 * video player events, ground overlay options, FIDO task completion, sqlite, camera and codec
 * results, a one-event subtitle, analytics logging, and network and task callbacks. Each test
 * wraps a recording stub or a fresh builder in a dispatcher and drives it through its public
 * methods. It then compares what the stub saw with the expected values. The case number given to
 * the constructor decides which behaviour a shared method such as onSuccess or onFailure takes.
 */
package app.fido.session

import analytics.AnalyticsLog
import analytics.AnalyticsService
import analytics.ConsentState
import analytics.EventLogger
import analytics.LogChannel
import analytics.LogForwarder
import android.media.MediaCodec
import android.os.Bundle
import codec.CodecErrorListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzq
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.measurement.internal.b_2
import com.google.android.gms.tasks.TaskCompletionSource
import credentials.CredentialOptions
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.camerax.X_2
import io.flutter.plugins.videoplayer.m_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import runnables.CodecCallbackHolder
import support.CameraResultValue
import support.CanceledException

class ResultDispatcherTest {
    @Test
    fun decodesOneConsentCharacter() {
        assertEquals(ConsentState.GRANTED, ResultDispatcher.forChar("1").target)
        assertEquals(6, ResultDispatcher.forChar("0").kind)
        // Only the single characters "1" and "0" are recognised; null, empty, longer and unknown
        // strings all decode to UNINITIALIZED.
        for (s in listOf(null, "", "10", "x")) assertEquals(ConsentState.UNINITIALIZED, ResultDispatcher.forChar(s).target)
    }

    @Test
    fun sendsVideoPlayerEvents() {
        val events = ArrayList<Any?>()
        val d = ResultDispatcher(m_2 { events.add(it) }, 1)
        // A buffering update is sent as one range from 0 to the given position, with the position
        // widened to Long.
        d.sendBufferingUpdate(5000)
        d.sendInitialized(640, 480, 1000, 90)
        // A rotation of 0 leaves the rotationCorrection key out of the map, as the third expected
        // map shows.
        d.sendInitialized(640, 480, 1000, 0)
        assertEquals(listOf(
            mapOf("event" to "bufferingUpdate", "values" to listOf(listOf<Any>(0, 5000L))),
            mapOf("event" to "initialized", "width" to 640, "height" to 480, "duration" to 1000L, "rotationCorrection" to 90),
            mapOf("event" to "initialized", "width" to 640, "height" to 480, "duration" to 1000L)), events)
    }

    @Test
    fun setsGroundOverlayOptions() {
        val d = ResultDispatcher(3)
        val image = BitmapDescriptor(object : IObjectWrapper { override fun asBinder() = null })
        // The expected list below follows these calls in order: z-index, both anchor values,
        // transparency, bearing, then the width passed to p.
        d.a(2f); d.c(0.5f, 1f); d.g(0.3f); d.m(45f); d.o(true); d.setVisible(false); d.i(image)
        d.p(LatLng(1.0, 2.0), 10f, null)
        val o = d.target as GroundOverlayOptions
        assertEquals(listOf(2f, 0.5f, 1f, 0.3f, 45f, 10f), listOf(o.zIndex, o.anchorU, o.anchorV, o.transparency, o.bearing, o.width))
        assertTrue(o.isClickable && !o.isVisible && o.image === image && o.location == LatLng(1.0, 2.0))
        // A height given to p is set as well; with null only the width is applied.
        val sized = ResultDispatcher(3).apply { p(LatLng(1.0, 2.0), 10f, 20f) }.target as GroundOverlayOptions
        assertEquals(20f, sized.height)
        val bounds = LatLngBounds(LatLng(0.0, 0.0), LatLng(1.0, 1.0))
        // Setting bounds keeps the very same LatLngBounds instance.
        assertSame(bounds, (ResultDispatcher(3).apply { j(bounds) }.target as GroundOverlayOptions).bounds)
    }

    @Test
    fun requestsFidoCredentialAndCompletesTheTask() {
        val options = CredentialOptions()
        var asked: Pair<zzq, CredentialOptions>? = null
        val d = ResultDispatcher(Fido2ApiClient(null, Fido2ApiClient.fido2Api, null, null), options)
        assertEquals(0, d.kind)
        val source = TaskCompletionSource<Any?>()
        // accept hands the client a callback together with the stored options, and the task stays
        // pending until that callback reports.
        d.accept(zzp(zzs { cb, o -> asked = cb to o }), source)
        assertSame(options, asked!!.second)
        assertFalse(source.task.isComplete)
        asked!!.first.zzb(Status.RESULT_SUCCESS, null)
        assertTrue(source.task.isSuccessful)
        val failed = TaskCompletionSource<Any?>()
        // A non-success status fails the task with an ApiException carrying the same status code,
        // 13 here.
        StatusPendingIntentCallback(failed).zzb(Status(13), null)
        assertEquals(13, (failed.task.exception as ApiException).statusCode)
    }

    @Test
    fun repliesSqliteResults() {
        val replies = ArrayList<String>()
        val d = ResultDispatcher(object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add("ok $result") }
            override fun error(code: String, message: String?, details: Any?) { replies.add("$code $message $details") }
            override fun notImplemented() {}
        }, 1)
        d.success(7)
        // An error is re-coded as sqlite_error; its message is kept and its original code is
        // passed on as the details.
        d.error("sql", "no such table")
        assertEquals(listOf("ok 7", "sqlite_error no such table sql"), replies)
    }

    @Test
    fun forwardsCameraResults() {
        val out = ArrayList<Any?>()
        val cb = X_2 { v, e -> out.add(if (e != null) e.message else v) }
        val value = CameraResultValue()
        // Cases 18 and 3 feed the same callback: a success passes its value through and a failure
        // passes its exception. The CanceledException ends up as a null entry.
        ResultDispatcher(cb, 18).onSuccess(null)
        ResultDispatcher(cb, 3).onSuccess(value)
        ResultDispatcher(cb, 18).onFailure(RuntimeException("a"))
        ResultDispatcher(cb, 3).onFailure(RuntimeException("b"))
        ResultDispatcher(cb, 3).onFailure(CanceledException())
        ResultDispatcher(cb, 18).onFailure(IllegalStateException("c"))
        assertEquals(listOf(null, value, "a", "b", null, "c"), out)
        out.clear()
        // With case 11, success does nothing, a plain exception reports code 0 and a
        // CodecException reports its own error code, 1 here.
        val codec = ResultDispatcher(CodecCallbackHolder(CodecErrorListener { code, m, _ -> out.add("$code $m") }), 11)
        codec.onSuccess(null)
        codec.onFailure(RuntimeException("d"))
        // CodecException's constructor is not public, so the test builds one through reflection.
        codec.onFailure(MediaCodec.CodecException::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(1, 0, "e"))
        assertEquals(listOf("0 d", "1 e"), out)
    }

    @Test
    fun describesOneSubtitleEventAtZero() {
        val cues = listOf("cue")
        // Case 2 treats the list as the cues of a single event at time 0.
        val d = ResultDispatcher(cues, 2)
        assertSame(cues, d.getCues(0))
        assertEquals(emptyList<Any>(), d.getCues(-1))
        // Before time 0 the next event is index 0; from time 0 on there is none (-1); the total
        // count is one.
        assertEquals(listOf(0, -1, 1), listOf(d.getNextEventTimeIndex(-1), d.getNextEventTimeIndex(0), d.getEventTimeCount()))
        assertEquals(0L, d.getEventTime(0))
        // Only index 0 is valid, so index 1 fails.
        assertThrows(IllegalArgumentException::class.java) { d.getEventTime(1) }
    }

    @Test
    fun logsClientEventsOnlyWithoutOrigin() {
        val events = ArrayList<String>()
        val logger = object : EventLogger(AnalyticsService(null, null, null, null, false)) {
            override fun logEvent(o: String, n: String, p: Bundle?, z: Boolean, z2: Boolean, t: Long) { events.add("$o $n $z $z2 ${t > 0}") }
        }
        val d = ResultDispatcher(logger, 3)
        // An empty origin is logged as an "auto" _err event with both flags true and a current
        // timestamp; any other origin throws.
        d.onClientEvent("", "x", null)
        assertEquals(listOf("auto _err true true true"), events)
        assertThrows(IllegalStateException::class.java) { d.onClientEvent("app", "x", null) }
    }

    @Test
    fun forwardsLogLinesByLevelAndArgumentCount() {
        val lines = ArrayList<String>()
        fun ch(n: String) = object : LogChannel(0) {
            override fun log(m: String) { lines.add("$n $m") }
            override fun logWithArg(a: Any?, m: String) { lines.add("$n $m $a") }
            override fun logWithTwoArgs(m: String, a: Any?, b: Any?) { lines.add("$n $m $a $b") }
            override fun logWithThreeArgs(m: String, a: Any?, b: Any?, c: Any?) { lines.add("$n $m $a $b $c") }
        }
        val log = AnalyticsLog().apply {
            verbose = ch("v"); debug = ch("d"); info = ch("i"); warning = ch("w"); serviceWarning = ch("sw")
            internalWarning = ch("iw"); error = ch("e"); serviceError = ch("se"); internalError = ch("ie")
        }
        val d = ResultDispatcher(LogForwarder(AnalyticsService(null, null, log, null, false)), 3)
        // The expected lines show the routing: level 1 is verbose, 3 debug and 4 info. At levels 2
        // and 5 the first flag picks the service channel; otherwise the second flag picks the
        // plain error or warning channel; otherwise the internal one is used.
        for ((level, z, z2) in listOf(Triple(1, false, false), Triple(2, true, false), Triple(2, false, false),
            Triple(2, false, true), Triple(3, false, false), Triple(4, false, false), Triple(5, true, true),
            Triple(5, false, false), Triple(5, false, true))) d.zza(level, "m", emptyList<Any>(), z, z2)
        // With one to three arguments the matching logWith method is used; with four, only the
        // message is logged.
        for (n in 1..4) d.zza(4, "m", (1..n).toList(), false, false)
        assertEquals(listOf("v m", "se m", "ie m", "e m", "d m", "i m", "sw m", "iw m", "w m",
            "i m 1", "i m 1 2", "i m 1 2 3", "i m"), lines)
    }

    @Test
    fun forwardsNetworkResponses() {
        var got: String? = null
        val handler = object : b_2() {
            override fun t(app: String, s: Int, e: Throwable?, b: ByteArray?, h: Map<*, *>?) { got = "$app $s ${b!!.size} $h" }
        }
        // The response fields reach the handler unchanged.
        ResultDispatcher(handler, 3).onResponse("app", 200, null, byteArrayOf(1), mapOf("k" to "v"))
        assertEquals("app 200 1 {k=v}", got)
    }

    @Test
    fun completesTasks() {
        val ok = TaskCompletionSource<String>()
        val bad = TaskCompletionSource<String>()
        // onResult completes the source with its value; onError fails it with an exception whose
        // message is the error text.
        ResultDispatcher(ok, 1).onResult("done")
        ResultDispatcher(bad, 1).onError("failed")
        assertEquals("done", ok.task.result)
        assertEquals("failed", bad.task.exception!!.message)
    }
}
