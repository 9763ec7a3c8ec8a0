// Stand-in under an invented name for a fetch outcome, carried as is.
package results;

public class FetchOutcome {
}
