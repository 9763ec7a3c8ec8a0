// Stand-in for an invented module holder of one provided value.
package modules;

public class ValueHolder {
    public Object value;
}
