// Stand-in for an invented FileProvider helper: one path strategy per authority, holding the
// named roots it serves.
package fileprovider;

import android.content.Context;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FileProviderHelper {
    private static final Map<String, PathStrategy> strategies = new HashMap<>();

    private FileProviderHelper() {
    }

    public static synchronized PathStrategy getPathStrategy(Context context, String authority) {
        PathStrategy strategy = strategies.get(authority);
        if (strategy == null) {
            // New strategies here start with no roots, while FileProvider's own parses the
            // provider's paths XML meta-data into them.
            strategy = new PathStrategy(authority);
            strategies.put(authority, strategy);
        }
        return strategy;
    }

    public static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public static final class PathStrategy {
        public final String authority;
        public final HashMap<String, File> roots = new HashMap<>();

        PathStrategy(String authority) {
            this.authority = authority;
        }
    }
}
