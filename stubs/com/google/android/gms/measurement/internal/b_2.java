// Stand-in under an obfuscated name for the measurement service (a telemetry service): H is its
// host, n() its worker, which runs posted tasks on the main looper; logged events are kept; t
// writes one network response to Logcat.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import support.ServiceHost;

public class b_2 {
    public ServiceHost H;
    public final List<String> loggedEvents = new ArrayList<>();
    private final Worker worker = new Worker();

    public Worker n() {
        return worker;
    }

    public void logEventOnWorker(String appId, String name, Bundle params) {
        loggedEvents.add(appId + "/" + name + params);
    }

    public void t(String appId, int status, Throwable error, byte[] body, Map headers) {
        Log.v("FA", "Network response for " + appId + ": status " + status
                + (error != null ? ", error " + error : "") + ", " + (body != null ? body.length : 0) + " bytes");
    }

    public static final class Worker {
        public void L(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
