// Stand-in for the camerax plugin's pigeon instance manager (Flutter plugins are not served): a
// registers an instance created from Dart under its identifier, get looks it up.
package io.flutter.plugins.camerax;

import java.util.HashMap;
import java.util.Map;

public class PigeonInternalInstanceManager {
    private final Map<Long, Object> instances = new HashMap<>();

    /**
     * Reused identifiers overwrite here; pigeon's manager throws IllegalArgumentException.
     */
    public void a(Object instance, long identifier) {
        instances.put(identifier, instance);
    }

    public Object get(long identifier) {
        return instances.get(identifier);
    }
}
