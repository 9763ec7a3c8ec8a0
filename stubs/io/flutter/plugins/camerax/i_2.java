// Stand-in under an obfuscated name for the camerax plugin's capture-request-options proxy API
// (Flutter plugins are not served): b is its registrar; a builds the options from a map keyed by
// CaptureRequest keys.
package io.flutter.plugins.camerax;

import android.hardware.camera2.CaptureRequest;
import java.util.LinkedHashMap;
import java.util.Map;

public class i_2 {
    public final PigeonProxyApiRegistrar b;

    public i_2(PigeonProxyApiRegistrar b) {
        this.b = b;
    }

    public static Map<CaptureRequest.Key<?>, Object> a(Map<CaptureRequest.Key<?>, Object> options) {
        Map<CaptureRequest.Key<?>, Object> built = new LinkedHashMap<>();
        for (Map.Entry<CaptureRequest.Key<?>, Object> entry : options.entrySet()) {
            CaptureRequest.Key<?> key = entry.getKey();
            built.put(key, entry.getValue());
        }
        return built;
    }
}
