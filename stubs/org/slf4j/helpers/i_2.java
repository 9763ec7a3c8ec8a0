// Stand-in under an obfuscated name for a logging helper: v writes the message, formatted with its
// arguments when there are any, to standard error.
package org.slf4j.helpers;

public final class i_2 {
    private i_2() {
    }

    public static void v(String format, Object... args) {
        System.err.println(args.length == 0 ? format : String.format(format, args));
    }
}
