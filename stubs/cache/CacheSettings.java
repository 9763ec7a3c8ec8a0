// Stand-in for an invented cache map: a LinkedHashMap with the given capacity, load factor and
// access order.
package cache;

import java.util.LinkedHashMap;

public class CacheSettings extends LinkedHashMap<Object, Object> {
    public CacheSettings(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
