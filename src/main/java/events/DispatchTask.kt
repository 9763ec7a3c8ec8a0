/*
 * Defers a call to a listener, registry, callback or camera object until run, so it can be handed
 * around as a Runnable. A type number fixed at construction selects the branch. Each branch casts
 * target and payload to the types it needs and passes value along as a status, code or index. The
 * first two constructors differ only in argument order, and the third always sets type 2.
 */
package events

import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lansavik.operonda.MainActivity
import java.util.concurrent.CopyOnWriteArraySet

/** Runnable that hands [value] and [payload] to [target], chosen by [type]. */
class DispatchTask : Runnable {
    /**
     * Selects the branch in run; it is set once in a constructor and never changes, and any value
     * outside 0 to 10 reaches the camera device error branch.
     */
    @JvmField val type: Int
    @JvmField val value: Int
    @JvmField val target: Any?
    @JvmField val payload: Any?

    constructor(target: Any?, value: Int, payload: Any?, type: Int) {
        this.type = type
        this.target = target
        this.value = value
        this.payload = payload
    }

    /**
     * Casts target and payload to the types the chosen branch expects, so a mismatch throws
     * ClassCastException.
     */
    override fun run() {
        when(type) {
            0 -> {
                // Stream
                val block = target as RecoverPendingBlock

                val listener = block.listener as StreamListener
                // The log call is made only when E5.t_2.c() returns true.
                if (E5.t_2.c()) {
                    E5.t_2.a(
                        listener.javaClass.getSimpleName(),
                        "(%x) Stream received (%s): %s",
                        System.identityHashCode(listener),
                        value,
                        payload,
                    )
                }
                // Only value 1 is delivered as a next item; every other value ends the stream with
                // payload.
                if (value == 1) {
                    listener.onNext(payload)
                } else {
                    listener.onEnd(payload)
                }
            }
            1 -> {
                val subscriptions: CopyOnWriteArraySet<Z0.i_2> = target as CopyOnWriteArraySet<Z0.i_2>
                val rxStatus = value
                val event: Z0.g_2 = payload as Z0.g_2

                // CopyOnWriteArraySet iterates over a snapshot, so subscriptions added or removed
                // during dispatch do not disturb this loop.
                for (subscription in subscriptions) {
                    if (subscription.d) {
                        continue
                    }

                    // A value of -1 means there is no status to forward; any other value reaches
                    // the subscription's b before the event runs.
                    if (rxStatus != -1) {
                        subscription.b.b(rxStatus)
                    }

                    subscription.c = true
                    event.invoke(subscription.a)
                }
            }
            2 -> {
                val data = payload as MutableMap<*,*>
                val crashlytics = target as FirebaseCrashlytics
                val notificationId = value

                MainActivity.notifyFlutterAlarmTriggered(data, crashlytics, notificationId)
            }
            3 -> {
                val registry: g.h_2 = target as e.k_2
                val requestId = value
                val resultData = (payload as h.a_2).a
                // A request id with no key in registry.a is dropped without any effect.
                val key = registry.a.get(requestId) as String?
                if (key != null) {
                    val ref = registry.e.get(key) as g.e_2?
                    if (ref == null || ref.a == null) {
                        registry.g.remove(key)
                        registry.f.put(key, resultData)
                    } else {
                        val callback: g.b_2 = ref.a
                        // The callback fires only if the key was still in d, so a second result
                        // for the same key is not delivered again.
                        if (registry.d.remove(key)) {
                            callback.a(resultData)
                        }
                    }
                }
            }
            4 -> {
                val registry: g.h_2 = target as e.k_2
                val requestCode = value
                val exception = payload as IntentSender.SendIntentException

                // Reports the failed intent-sender launch through registry.a with code 0, carrying
                // the exception as an extra under the activity result contract's key.
                registry.a(
                    requestCode, 0,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra(
                            "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            exception
                        )
                )
            }
            5 -> {
                val reader: B.v0_2 = target as B.v0_2
                val errorCode = value
                val scanData = payload


                val listener = reader.c as p2.b_2
                listener.f(errorCode, scanData)
            }
            6 -> {
                val jsonCallback: H.p_2 = target as H.p_2
                val statusCode = value
                val response: g6.c_2 = payload as g6.c_2

                jsonCallback.c(statusCode, response)
            }
            7 -> {
                val jsonCallback: H.p_2 = target as H.p_2
                val statusCode = value
                val error: H.A_2 = payload as H.A_2

                jsonCallback.b(statusCode, error)
            }
            8 -> {
                val request: U7.d0_2 = target as U7.d0_2
                val completer: k0.i_2 = payload as k0.i_2
                val exposureIndex = value

                val cameraControl: u.m_2 = request.c as u.m_2
                // When the request's b flag is false, the state counter is reset to 0 under its
                // lock and the completer fails with the camera-not-active exception, so the camera
                // control is never touched.
                if (!request.b) {
                    val cameraState = request.d as u.i0_2
                    synchronized(cameraState.a) {
                        cameraState.c = 0
                    }
                    completer.d(B.o_2("Camera is not active."))
                } else {
                    request.b()

                    // Both checks run before the fields are overwritten, so they see the previous
                    // completer and listener.
                    w0.d_2.g(
                        "mRunningCompleter should be null when starting set a new exposure compensation value",
                        (request.f as k0.i_2?) == null
                    )
                    w0.d_2.g(
                        "mRunningCaptureResultListener should be null when starting set a new exposure compensation value",
                        (request.C as u.h0_2?) == null
                    )
                    // Sets the new request and result listener.
                    request.C = u.h0_2(
                        exposureIndex,
                        completer
                    )
                    request.f = completer
                    // The new listener is registered with the camera control before F is called.
                    cameraControl.r(request.C as u.h0_2)
                    cameraControl.F()
                }
            }
            9 -> {
                val cameraControlUpdater = target as u.I0_2
                val callbackCompleter = payload as k0.i_2

                cameraControlUpdater.a(value, callbackCompleter)
            }
            10 -> {
                val holder: u.k_2 = target as u.k_2
                val session = payload as CameraCaptureSession
                val sequenceId = value

                (holder.b as CameraCaptureSession.CaptureCallback).onCaptureSequenceAborted(session, sequenceId)
            }
            else -> {
                val deviceHolder = target as u.u_2
                val cameraDevice = payload as CameraDevice
                val error = value

                (deviceHolder.b as CameraDevice.StateCallback).onError(cameraDevice, error)
            }
        }
    }

    /**
     * Builds the same task as the first constructor, with payload and value swapped in the
     * argument list.
     */
    constructor(target: Any?, payload: Any?, value: Int, type: Int) {
        this.type = type
        this.target = target
        this.payload = payload
        this.value = value
    }

    /**
     * Always builds a type 2 task, which forwards the map, the crashlytics instance and the id to
     * MainActivity.
     */
    constructor(payload: Map<*, *>, target: FirebaseCrashlytics, value: Int) {
        type = 2
        this.payload = payload
        this.target = target
        this.value = value
    }
}
