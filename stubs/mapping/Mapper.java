// Stand-in under an invented name for a one-argument mapping function.
package mapping;

public interface Mapper {
    Object apply(Object input);
}
