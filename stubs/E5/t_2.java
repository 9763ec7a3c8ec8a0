// Stand-in under an obfuscated name for a debug logger: c tells whether debug lines are logged, a
// writes one from a format and its arguments.
package E5;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class t_2 {
    private static final Logger LOG = Logger.getLogger("E5");

    private t_2() {
    }

    public static boolean c() {
        return LOG.isLoggable(Level.FINE);
    }

    public static void a(String tag, String format, Object... args) {
        LOG.fine(tag + ": " + String.format(format, args));
    }
}
