// Stand-in for an invented multimap: each key keeps its values, in insertion order.
package collect;

import java.util.LinkedHashMap;

public final class HeaderMultimap extends LinkedHashMap<String, ValueCollector> {
    public static HeaderMultimap create() {
        return new HeaderMultimap();
    }
}
