/*
 * Robolectric tests for CallbackDispatcher34 as a message handler for CameraX proxy APIs in cases
 * 24 to 29, and as the reply to a Dart reference removal. ask feeds one argument list to
 * handleMessage and returns what the reply received, or the "unanswered" marker if no reply came.
 * Each case reads an identifier and builds an object from the rest of the arguments. It adds that
 * object to the instance manager under the identifier and replies a single null; any failure is
 * replied as a three-item error list.
 */
package app.handlers

import android.hardware.camera2.CaptureRequest
import android.util.Range
import android.util.Size
import androidx.camera.core.CameraInfo
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import channel.MessageReply
import io.flutter.plugins.camerax.B_2
import io.flutter.plugins.camerax.PigeonInternalInstanceManager
import io.flutter.plugins.camerax.PigeonProxyApiRegistrar
import io.flutter.plugins.camerax.b_2
import io.flutter.plugins.camerax.c_2
import io.flutter.plugins.camerax.i_2
import io.flutter.plugins.camerax.j
import io.flutter.plugins.camerax.t_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CallbackDispatcherCameraTest {
    private val manager = PigeonInternalInstanceManager()
    private val registrar = PigeonProxyApiRegistrar(manager, RuntimeEnvironment.getApplication())
    private val info = object : CameraInfo {}
    private val aeLock = CaptureRequest.CONTROL_AE_LOCK

    private fun send(api: Any, caseId: Int, vararg args: Any?): Any? = ask(api, caseId, listOf(*args))
    private fun ask(api: Any, caseId: Int, message: List<Any?>): Any? {
        var answer: Any? = "unanswered"
        CallbackDispatcher34(api, caseId).handleMessage(message, MessageReply { answer = it })
        return answer
    }

    /**
     * apis and args are parallel lists: entry n goes with case 24 + n, and args(id) puts id first
     * in every message.
     */
    private fun apis(r: PigeonProxyApiRegistrar) = listOf(c_2(r), c_2(r), j(r), j(r), i_2(r), i_2(r))
    private fun args(id: Long) = listOf(listOf(id), listOf(id, 10L, 30L), listOf(id, 1920L, 1080L), listOf(id), listOf(id, mapOf(aeLock to true)), listOf(id, info, 640.0, 480.0))

    @Test
    fun handlersAddTheBuiltInstanceAndReplyNull() {
        val apis = apis(registrar)
        // Identifiers 1 to 6 go to cases 24 to 29 in order, which the lookups below depend on.
        apis.forEachIndexed { n, api -> assertEquals(listOf(null), ask(api, 24 + n, args(n + 1L)[n])) }
        assertSame(apis[0], (manager.get(1) as b_2).api)
        assertEquals(Range(10, 30), manager.get(2))
        assertEquals(Size(1920, 1080), manager.get(3))
        assertSame(aeLock, manager.get(4))
        assertEquals(mapOf(aeLock to true), manager.get(5))
        (manager.get(6) as DisplayOrientedMeteringPointFactory).let {
            assertNotNull(it.display); assertSame(info, it.cameraInfo); assertEquals(640f, it.width); assertEquals(480f, it.height)
        }
    }

    @Test
    fun handlerErrorsAreRepliedAsCodeMessageDetails() {
        val failing = object : PigeonInternalInstanceManager() {
            // Adding any instance throws the custom error, so every case replies its code, message
            // and details unchanged.
            override fun a(instance: Any?, identifier: Long) = throw t_2("code", "message", "details")
        }
        apis(PigeonProxyApiRegistrar(failing, RuntimeEnvironment.getApplication())).forEachIndexed { n, api ->
            assertEquals(listOf("code", "message", "details"), ask(api, 24 + n, args(1L)[n]))
        }
        // A lower bound of 30 above the upper bound of 10 makes Range throw. Such exceptions are
        // replied as the simple class name, the toString text and a cause-and-stacktrace string.
        val other = send(c_2(registrar), 25, 1L, 30L, 10L) as List<*>
        assertEquals("IllegalArgumentException", other[0])
        assertTrue((other[1] as String).startsWith("java.lang.IllegalArgumentException: "))
        assertTrue((other[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"))
        // A map keyed by a String instead of a CaptureRequest.Key fails the cast.
        assertEquals("ClassCastException", (send(i_2(registrar), 28, 2L, mapOf("key" to 1)) as List<*>)[0])
        // Without a context, no Display can be found for the metering point factory.
        val noDisplay = send(i_2(PigeonProxyApiRegistrar(manager, null)), 29, 3L, info, 1.0, 1.0) as List<*>
        assertEquals("java.lang.IllegalStateException: A Display could not be retrieved.", noDisplay[1])
    }

    @Test
    fun removeReferenceLogsOnlyErrorReplies() {
        val callback = CallbackDispatcher34(B_2(9), 0)
        val logged = { ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg } }
        // A one-element null reply counts as success and logs nothing; an error list or a non-list
        // reply each log one failure line naming identifier 9.
        callback.onRemoveReference(listOf(null))
        assertEquals(emptyList<String>(), logged())
        callback.onRemoveReference(listOf("code", "message", null))
        callback.onRemoveReference("no channel")
        assertEquals(List(2) { "Failed to remove Dart strong reference with identifier: 9" }, logged())
    }
}
