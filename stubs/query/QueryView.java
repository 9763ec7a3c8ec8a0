// Stand-in under an invented name for a query view snapshot, carried as is.
package query;

public class QueryView {
}
