// Stand-in under an invented name for a fetch response, carried as is.
package results;

public class FetchResponse {
}
