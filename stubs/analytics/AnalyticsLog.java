// Stand-in under an invented name for the analytics log: one channel per level, with separate error
// and warning channels for service and internal messages.
package analytics;

import android.util.Log;

public class AnalyticsLog {
    public LogChannel verbose = new LogChannel(Log.VERBOSE);
    public LogChannel debug = new LogChannel(Log.DEBUG);
    public LogChannel info = new LogChannel(Log.INFO);
    public LogChannel warning = new LogChannel(Log.WARN);
    public LogChannel serviceWarning = new LogChannel(Log.WARN);
    public LogChannel internalWarning = new LogChannel(Log.WARN);
    public LogChannel error = new LogChannel(Log.ERROR);
    public LogChannel serviceError = new LogChannel(Log.ERROR);
    public LogChannel internalError = new LogChannel(Log.ERROR);
}
