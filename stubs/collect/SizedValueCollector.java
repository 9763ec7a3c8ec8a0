// Stand-in for an invented value collector made for an expected number of values.
package collect;

public final class SizedValueCollector extends ValueCollector {
    public SizedValueCollector(int expectedSize) {
        super(expectedSize);
    }
}
