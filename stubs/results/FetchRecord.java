// Stand-in under an invented name for a fetch record, carried as is.
package results;

public class FetchRecord {
}
