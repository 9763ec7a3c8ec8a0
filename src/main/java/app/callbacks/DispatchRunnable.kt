/*
 * When run, casts the callback's target to b_2 and passes the stored app id, name and bundle to
 * logEventOnWorker; any other target type throws ClassCastException.
 */
package app.callbacks

import android.os.Bundle
import com.google.android.gms.measurement.internal.b_2

class DispatchRunnable(
    private val callback: DispatchCallback,
    private val appId: String?,
    private val name: String?,
    private val bundle: Bundle?,
    // The task kind; DispatchCallback posts kind 16, which logs an analytics event on the worker.
    var kind: Int
) : Runnable {
    override fun run() {
        (callback.target as b_2).logEventOnWorker(appId, name, bundle)
    }
}
