// Stand-in under an obfuscated name for the measurement service's upload handler: t takes one network
// response and writes it to Logcat.
package com.google.android.gms.measurement.internal;

import android.util.Log;

import java.util.Map;

public class b_2 {
    public void t(String appId, int status, Throwable error, byte[] body, Map headers) {
        Log.v("FA", "Network response for " + appId + ": status " + status
                + (error != null ? ", error " + error : "") + ", " + (body != null ? body.length : 0) + " bytes");
    }
}
