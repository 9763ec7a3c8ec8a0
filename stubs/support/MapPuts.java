// Stand-in under an invented name for a helper that puts two ints into a map under their keys.
package support;

import java.util.Map;

public final class MapPuts {
    private MapPuts() {
    }

    public static void putInts(int value1, Map map, String key1, int value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }
}
