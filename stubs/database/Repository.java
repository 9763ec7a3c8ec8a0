// Stand-in for an invented database repository: its logger and server connection.
package database;

public class Repository {
    public final LogWrapper logger = new LogWrapper("RepoOperation");
    public ServerConnection connection;
}
