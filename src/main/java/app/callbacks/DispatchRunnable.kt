package app.callbacks

import android.os.Bundle
import com.google.android.gms.measurement.internal.b_2

class DispatchRunnable(
    private val callback: DispatchCallback,
    private val str: String?,
    private val str2: String?,
    private val bundle: Bundle?,
    // Selects what the posted task does; kind 16 logs an analytics event on the service's worker.
    var kind: Int
) : Runnable {
    override fun run() {
        (callback.target as b_2).logEventOnWorker(str, str2, bundle)
    }
}
