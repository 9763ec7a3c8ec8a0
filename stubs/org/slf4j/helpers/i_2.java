// Stand-in under an obfuscated name for a logger's warning call: formats the message with its arguments and writes it to Logcat.
package org.slf4j.helpers;

import android.util.Log;

public final class i_2 {
    private i_2() {
    }

    public static void v(String format, Object... args) {
        Log.w("Logger", args.length == 0 ? format : String.format(format, args));
    }
}
