/*
 * Implements a one-argument callback whose action is picked by kind. Several kinds check a C0_2's
 * d flag and, when it is set, pass a fixed label naming the failing callback together with c to
 * u0_2.a. Other kinds return Unit or a looked-up value, or call into NfcManagerPlugin.
 */
package continuation

import dev.flutter.plugins.nfcmanager.NfcManagerPlugin
import io.flutter.plugins.camerax.A_2
import io.flutter.plugins.camerax.C0_2
import io.flutter.plugins.camerax.u0_2
import kotlin.coroutines.CoroutineContext

internal class ErrorReporter(@JvmField val kind: Int) : (Any?) -> Any? {
  override operator fun invoke(v: Any?): Any? {
    when (kind) {
      0 -> {
        v as CoroutineContext.Element?
        return v as? ReportableElement
      }

      1 -> {
        v as Void?
        return X.g_2.b
      }

      2 -> {
        v as C0_2
        if (v.d) {
          // c is asserted non-null with !!, so a set flag with a null c throws
          // NullPointerException instead of reporting.
          u0_2.a("Analyzer.analyze", v.c!!)
        }
        return null
      }

      3,4 -> {
        v as f8.g_2?
        A_2.f
        return Unit
      }

      5 -> {
        v as C0_2
        if (v.d) {
          u0_2.a("DeviceOrientationManager.onDeviceOrientationChanged", v.c!!)
        }
        return null
      }

      6 -> {
        v as C0_2
        if (v.d) {
          u0_2.a("Observer.onChanged", v.c!!)
        }
        return null
      }

      7 -> {
        v as C0_2
        if (v.d) {
          u0_2.a("SystemServicesManager.onCameraError", v.c!!)
        }
        return null
      }

      8 -> {
        v as C0_2
        if (v.d) {
          u0_2.a("VideoRecordEventListener.onEvent", v.c!!)
        }
        return null
      }

      9 -> {
        v as f8.g_2?
        return Unit
      }

      10 -> return NfcManagerPlugin.a(v as f8.g_2)

      11 -> return NfcManagerPlugin.d(v as f8.g_2)

      else -> return v8.d_2.a.a() + 65536
    }
  }

  /**
   * The reporter argument is not stored; only kind is kept.
   */
  constructor(reporter: u0_2, kind: Int) : this(kind)
}
