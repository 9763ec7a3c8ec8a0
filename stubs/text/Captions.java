// Stand-in under an invented name for a set of captions, carried as is.
package text;

public class Captions {
}
