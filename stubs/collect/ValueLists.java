// Stand-in for an invented value-list helper: the shared empty list.
package collect;

public final class ValueLists {
    public static final EmptyValues EMPTY = new EmptyValues();

    private ValueLists() {
    }
}
