// Stand-in for an invented listener of app-check token changes.
package database;

public interface TokenChangeListener {
    void onAppCheckTokenChanged(String token);
}
