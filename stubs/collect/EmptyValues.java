// Stand-in for an invented empty value list.
package collect;

public final class EmptyValues {
}
