/*
 * Robolectric tests that wrap a target and an integer kind in a DispatchCallback, call one entry
 * point, and check the target's state, the returned value or the messages ShadowLog captured. The
 * kind selects the behaviour, so each test pairs a target type with the kind that drives it. The
 * one test that changes the static Platform.SDK_INT restores it in finally.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import appcontext.ContextHolder
import audio.AudioSource
import codec.CodecConfiguration
import com.google.android.gms.measurement.internal.b_2
import database.Repository
import database.ServerConnection
import encoder.Encoder
import encoder.InputBuffer
import fileprovider.FileProviderHelper
import io.flutter.plugins.camerax.X_2
import io.flutter.plugins.firebase.messaging.d_2
import modules.ValueHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import settings.SettingsStore
import transport.CreationContextFactory
import util.Platform
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class DispatchCallbackAndroidTest {
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun describesTransportsAndDialChars() {
        fun describe(internet: Boolean, vararg transports: Int) = DispatchCallback.describeTransports(
            ShadowNetworkCapabilities.newInstance().also { c ->
                if (internet) shadowOf(c).addCapability(12)
                transports.forEach { shadowOf(c).addTransportType(it) }
            })
        // Without capability 12 the answer is none even when a transport exists; with it and no
        // transport, it is other. Transport 5 alone reads as wifi, and 0 to 5 together give five
        // labels in a fixed order with wifi listed once.
        assertEquals(listOf("none"), DispatchCallback.describeTransports(null))
        assertEquals(listOf("none"), describe(false, 1))
        assertEquals(listOf("other"), describe(true))
        assertEquals(listOf("wifi"), describe(true, 5))
        assertEquals(listOf("wifi", "ethernet", "vpn", "mobile", "bluetooth"), describe(true, 0, 1, 2, 3, 4, 5))
        // Digits, # and * count as dial characters; letters, plus, space, slash and colon do not.
        assertTrue("0123456789#*".all { DispatchCallback.isDialChar(it.code) })
        assertFalse("a+ /:".any { DispatchCallback.isDialChar(it.code) })
    }

    @Test
    fun getUriForFileUsesTheLongestContainingRoot() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val dir = activity.filesDir.canonicalFile
        FileProviderHelper.getPathStrategy(activity, "auth").roots.apply {
            put("files", dir)
            put("my docs", File(dir, "docs"))
        }
        val cb = DispatchCallback(activity, 0)
        fun uri(path: String) = cb.getUriForFile(File(path), "auth").toString()
        // The file lies under both roots; the longer my docs root wins, and spaces in the root
        // name and the path become %20.
        assertEquals("content://auth/my%20docs/a%20b/c.txt", uri("$dir/docs/a b/c.txt"))
        // docsx begins with docs as text but is not inside it, so only the files root matches.
        assertEquals("content://auth/files/docsx/c.txt", uri("$dir/docsx/c.txt"))
        // A sibling whose name merely extends the root's lies outside every root; the message
        // names the path.
        val outside = assertThrows(IllegalArgumentException::class.java) { uri("${dir}x/a") }
        assertEquals("Failed to find configured root that contains ${dir}x/a", outside.message)
        // A path equal to a root itself is rejected as well.
        assertThrows(IllegalArgumentException::class.java) { uri(dir.path) }
        // A NUL character makes canonical resolution fail, which also surfaces as
        // IllegalArgumentException.
        val bad = assertThrows(IllegalArgumentException::class.java) { uri("a\u0000b") }
        assertTrue(bad.message!!.startsWith("Failed to resolve canonical path"))
    }

    @Test
    fun recorderEncoderAndCameraOutcomes() {
        // Kind 3 on an AudioSource only logs under Recorder, error first and then success, each
        // ending in 0x and the hex of the source's hashCode.
        val src = AudioSource()
        DispatchCallback(src, 3).onError(RuntimeException())
        DispatchCallback(src, 3).onSuccess(null)
        val hex = Integer.toHexString(src.hashCode())
        assertEquals(listOf("An error occurred while attempting to release audio source: 0x$hex",
            "Released audio source successfully: 0x$hex"), logs("Recorder"))

        var runs = 0
        val enc = Encoder().apply { timeProvider = Encoder.TimeProvider { 42L }; executor = Executor { runs++; it.run() } }
        val e = IllegalStateException("x")
        // onError stores a fixed message and the very exception on the encoder.
        DispatchCallback(enc, 14).onError(e)
        assertEquals("Unable to acquire InputBuffer.", enc.errorMessage)
        assertSame(e, enc.error)
        val buf = InputBuffer()
        // onSuccess stamps the buffer with the provider's 42, marks end of stream, terminates it
        // and completes its termination future; the executor ran one task across both calls.
        DispatchCallback(enc, 14).onSuccess(buf)
        assertEquals(42L, buf.presentationTimeUs)
        assertTrue(buf.endOfStream && buf.terminated.get() && buf.terminationFuture.isDone)
        assertEquals(1, runs)
        // A buffer already terminated cannot be submitted again.
        assertThrows(IllegalStateException::class.java) { DispatchCallback(enc, 14).onSuccess(buf) }

        val replies = ArrayList<Any?>()
        val reply = X_2 { v, err -> replies.addAll(listOf(v, err)) }
        // Kinds 17 and 2 forward errors but not success values: each onError gives null then the
        // exception, each onSuccess null then null.
        for (kind in listOf(17, 2)) {
            DispatchCallback(reply, kind).onError(e)
            DispatchCallback(reply, kind).onSuccess("value")
        }
        assertEquals(listOf(null, e, null, null, null, e, null, null), replies)
    }

    @Test
    fun profileInstallerResultsReachTheReceiver() {
        val receiver = ProfileInstallReceiver()
        val cb = DispatchCallback(receiver, 0)
        val err = IOException("io")
        // Each code sets the receiver's result code; 1 logs its name at debug, 7 its name at error
        // with the exception, and 9 an empty debug message.
        for (code in listOf(1, 7, 9)) {
            cb.onResult(code, if (code == 7) err else null)
            assertEquals(code, receiver.resultCode)
        }
        cb.onCompressed()
        assertEquals(listOf(Triple(Log.DEBUG, "RESULT_INSTALL_SUCCESS", null), Triple(Log.ERROR, "RESULT_IO_EXCEPTION", err),
            Triple(Log.DEBUG, "", null), Triple(Log.DEBUG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED", null)),
            ShadowLog.getLogsForTag("ProfileInstaller").map { Triple(it.type, it.msg, it.throwable) })
    }

    @Test
    fun appCheckTokenChanges() {
        val conn = ServerConnection()
        val cb = DispatchCallback(Repository().apply { connection = conn }, 0)
        // While disconnected, the token is only stored and nothing is sent.
        cb.onAppCheckTokenChanged("t1")
        assertEquals("t1", conn.appCheckToken)
        assertTrue(conn.sentActions.isEmpty())
        conn.connected = true
        // Once connected, a new token sends an appcheck action carrying it, and null sends
        // unappcheck and clears the stored token.
        cb.onAppCheckTokenChanged("t2")
        cb.onAppCheckTokenChanged(null)
        assertNull(conn.appCheckToken)
        assertEquals(listOf("appcheck{token=t2}", "unappcheck{}"), conn.sentActions)
    }

    @Test
    fun providersGetSettingsOrAFactory() {
        val settings = SettingsStore()
        // Kind 1 returns the held value itself and throws NullPointerException when nothing is
        // held.
        assertSame(settings, DispatchCallback(ValueHolder().apply { value = settings }, 1).get())
        assertThrows(NullPointerException::class.java) { DispatchCallback(ValueHolder(), 1).get() }
        val context = RuntimeEnvironment.getApplication()
        val cb = DispatchCallback(ContextHolder().apply { value = context }, 2)
        // Kind 2 builds a new CreationContextFactory on every get, each holding the held context.
        val factory = cb.get() as CreationContextFactory
        assertSame(context, factory.applicationContext)
        assertNotSame(factory, cb.get())
    }

    @Test
    fun codecAdapterFollowsSdkAndDevice() {
        val context = RuntimeEnvironment.getApplication()
        val config = CodecConfiguration(CodecConfiguration.Format("video/avc"))
        fun async(sdk: Int, c: Context?): Boolean {
            Platform.SDK_INT = sdk
            val adapter = DispatchCallback(c, 0).createAdapter(config)!!
            assertSame(config, adapter.configuration)
            return adapter.callbackThread != null
        }
        try {
            // 31 is asynchronous even with no context, while 30 on a device without the feature
            // stays synchronous.
            assertTrue(async(31, null))
            assertFalse(async(30, context))
            // With the TV-screen feature set, 28 and 30 turn asynchronous when given a context,
            // but 30 without a context, 27 and 22 do not.
            shadowOf(context.packageManager).setSystemFeature("com.amazon.hardware.tv_screen", true)
            assertTrue(async(28, context))
            assertTrue(async(30, context))
            assertFalse(async(30, null))
            assertFalse(async(27, context))
            assertFalse(async(22, null))
        } finally {
            // SDK_INT is a shared static, so it is restored even when an assertion fails.
            Platform.SDK_INT = Build.VERSION.SDK_INT
        }
    }

    @Test
    fun analyticsEventsAreDroppedOrPosted() {
        val service = b_2()
        val cb = DispatchCallback(service, 0)
        // An empty app id is dropped before anything is logged, so no log helper is needed yet.
        cb.logEvent("", "ev", null)
        service.H = support.ServiceHost().apply { logHelper = support.ServiceHost.LogHelper() }
        // A null app id logs a message under FA naming the event and records nothing.
        cb.logEvent(null, "ev", null)
        assertEquals(listOf("AppId not known when logging event: ev"), logs("FA"))
        val params = Bundle().apply { putInt("n", 1) }
        // A known app id is posted rather than logged inline: nothing is recorded until the main
        // looper runs, then the event appears once with its parameters.
        cb.logEvent("app", "ev", params)
        assertTrue(service.loggedEvents.isEmpty())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("app/ev$params"), service.loggedEvents)
    }

    @Test
    fun headersSplitAtTheFirstColonAndKeepRepeats() {
        fun headers(cb: DispatchCallback) = (cb.target as d_2).b as Map<*, *>
        // A new request starts with User-Agent and CSeq from the constructor; a null session adds
        // no Session header.
        assertEquals(mapOf("User-Agent" to listOf("ua"), "CSeq" to listOf("1")), headers(DispatchCallback("ua", null, 1)))
        val cb = DispatchCallback("ua", "s1", 3)
        // addHeaders splits each line at its first colon and trims both sides, skips lines with no
        // colon, and appends repeated names, so CSeq keeps 3 then 4.
        cb.addHeaders(listOf("Host:a:b", "Range: npt=0-", "junk", " CSeq :  4 "))
        assertEquals(mapOf("User-Agent" to listOf("ua"), "CSeq" to listOf("3", "4"), "Session" to listOf("s1"),
            "Host" to listOf("a:b"), "Range" to listOf("npt=0-")), headers(cb))
    }
}
