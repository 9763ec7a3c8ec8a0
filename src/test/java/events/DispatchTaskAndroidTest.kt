/*
 * Checks behaviour that needs real Android framework types under Robolectric. The first test
 * covers the alarm intent MainActivity hands to Flutter. The other two cover DispatchTask
 * delivering an int value and a payload to a target picked by type: an activity-result registry
 * told of a failed IntentSender launch, and camera2 session and device callbacks.
 */
package events

import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import com.lansavik.operonda.MainActivity
import com.lansavik.operonda.NativeAlarmPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DispatchTaskAndroidTest {
    @Test
    fun type2SendsTheShownAlarmToFlutterOnce() {
        // Only notification_id is set; the filter keeps onAlarmTriggered calls, and the assertion
        // demands exactly one, carrying notificationId 7.
        val intent = Intent("com.lansavik.operonda.ACTION_SHOW_ALARM").putExtra("notification_id", 7)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val sent = activity.flutterEngine.dartExecutor.sentToDart(NativeAlarmPlugin.CHANNEL)
            .filter { it.method == "onAlarmTriggered" }
        assertEquals(listOf(7), sent.map { (it.arguments as Map<*, *>)["notificationId"] })
    }

    @Test
    fun type4ReportsTheFailedSendAsResultCodeZero() {
        var got: List<Any?> = emptyList()
        // Overrides only a; it records its arguments, including the exception carried as a
        // serializable extra, and answers true.
        val registry = object : e.k_2() {
            override fun a(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                got = listOf(requestCode, resultCode, data?.action,
                    data?.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))
                return true
            }
        }
        val error = IntentSender.SendIntentException("gone")
        DispatchTask(registry, 3, error, 4).run()
        // Request code 3 passes through, the result code is 0 (Activity.RESULT_CANCELED), and the
        // intent carries the exception under the androidx action and extra keys.
        assertEquals(listOf(3, 0, "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", error), got)
    }

    @Test
    fun types10And11HandTheSessionAndTheDeviceToTheirCallbacks() {
        val got = mutableListOf<Any>()
        val cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)!!
        // Registers camera 0 so openCamera has a device to open. With a null handler the callback
        // arrives on the calling thread's looper, hence the idle after it.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        var device: CameraDevice? = null
        val deviceCallback = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) { device = camera }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) { got.addAll(listOf(camera, error)) }
        }
        cameras.openCamera("0", deviceCallback, null)
        ShadowLooper.idleMainLooper()
        var session: CameraCaptureSession? = null
        // An empty output list is enough, since the session is only passed on as an argument.
        device!!.createCaptureSession(listOf(), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) { session = s }
            override fun onConfigureFailed(s: CameraCaptureSession) {}
        }, Handler(Looper.getMainLooper()))
        ShadowLooper.idleMainLooper()
        val captureCallback = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(s: CameraCaptureSession, sequenceId: Int) { got.addAll(listOf(s, sequenceId)) }
        }
        // Type 10 calls onCaptureSequenceAborted(session, 8) on the wrapped capture callback, and
        // type 11 calls onError(device, 3) on the device callback; both write into got in that
        // order.
        DispatchTask(u.k_2(captureCallback), 8, session, 10).run()
        DispatchTask(u.u_2(deviceCallback), 3, device, 11).run()
        assertEquals(listOf(session!!, 8, device!!, 3), got)
    }
}
