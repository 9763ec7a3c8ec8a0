/*
 * Checks ErrorReporter, a function object whose kind decides what it returns and whether it logs.
 * Some kinds give fixed values, the camera kinds log under the CameraX tag, and kinds 10 and 11
 * log under NfcManagerPlugin. Log output is read back through Robolectric's ShadowLog.
 */
package continuation

import io.flutter.plugins.camerax.C0_2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ErrorReporterTest {
    private class Reportable : AbstractCoroutineContextElement(Reportable), ReportableElement {
        companion object : CoroutineContext.Key<Reportable>
    }

    /**
     * Builds a C0_2 with c set to the error and d to the failed flag.
     */
    private fun outcome(error: Throwable?, failed: Boolean) = C0_2().apply { c = error; d = failed }

    @Test
    fun returnsFixedValues() {
        val reportable = Reportable()
        assertSame(reportable, ErrorReporter(0)(reportable))
        assertNull(ErrorReporter(0)(CoroutineName("n")))
        assertSame(X.g_2.b, ErrorReporter(1)(null))
        for (kind in listOf(3, 4, 9)) assertEquals(Unit, ErrorReporter(kind)(f8.g_2()))
        val next = v8.d_2.a.a() + 1
        // Kind 12 is expected to answer one more than the value read just before, plus 65536.
        assertEquals(next + 65536, ErrorReporter(12)(null))
    }

    @Test
    fun reportsCameraErrorsOnlyWhenSet() {
        val calls = mapOf(
            2 to "Analyzer.analyze", 5 to "DeviceOrientationManager.onDeviceOrientationChanged",
            6 to "Observer.onChanged", 7 to "SystemServicesManager.onCameraError", 8 to "VideoRecordEventListener.onEvent"
        )
        val error = IllegalStateException("camera")
        for ((kind, call) in calls) {
            assertNull(ErrorReporter(kind)(outcome(error, false)))
            assertNull(ErrorReporter(kind)(outcome(error, true)))
            // With failed set but no error, the call throws NullPointerException instead of
            // returning.
            assertThrows(NullPointerException::class.java) { ErrorReporter(kind)(outcome(null, true)) }
        }
        val logs = ShadowLog.getLogsForTag("CameraX")
        // Exactly one CameraX entry per kind, in the map's insertion order, and each carries the
        // same error object.
        assertEquals(calls.values.toList(), logs.map { it.msg })
        assertTrue(logs.all { it.throwable === error })
    }

    @Test
    fun handsOutcomesToNfcPlugin() {
        ErrorReporter(10)(f8.g_2())
        ErrorReporter(11)(f8.g_2())
        // Messages are cut at '@' so only the text before it is compared.
        assertEquals(listOf("a: f8.g_2", "d: f8.g_2"), ShadowLog.getLogsForTag("NfcManagerPlugin").map { it.msg.substringBefore('@') })
    }
}
