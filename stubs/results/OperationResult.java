// Stand-in under an invented name for the reply of one database operation: a result or an error.
package results;

public interface OperationResult {
    void success(Object result);

    void error(Object details, String message);
}
