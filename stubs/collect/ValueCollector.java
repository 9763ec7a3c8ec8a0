// Stand-in for an invented collector of values, in the order added.
package collect;

import java.util.ArrayList;

public class ValueCollector extends ArrayList<Object> {
    public ValueCollector(int expectedSize) {
        super(expectedSize);
    }
}
