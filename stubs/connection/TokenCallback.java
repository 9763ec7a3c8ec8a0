// Stand-in for an invented callback receiving a token or an error message.
package connection;

public interface TokenCallback {
    void setError(String message);

    void setResult2(String token);
}
