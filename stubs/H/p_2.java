// Stand-in under an obfuscated name for a JSON request's callbacks: c gets a status code and the
// JSON response, b a status code and the error.
package H;

public interface p_2 {
    void c(int statusCode, g6.c_2 response);

    void b(int statusCode, A_2 error);
}
