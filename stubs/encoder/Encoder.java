// Stand-in for an invented media encoder (a device codec): its clock, its executor, and the last
// error it was told of.
package encoder;

import java.util.concurrent.Executor;

public class Encoder {
    public TimeProvider timeProvider;
    public Executor executor;
    public String errorMessage;
    public Throwable error;

    public void handleEncodeError(int errorType, String message, Throwable error) {
        this.errorMessage = message;
        this.error = error;
    }

    public interface TimeProvider {
        long uptimeUs();
    }
}
