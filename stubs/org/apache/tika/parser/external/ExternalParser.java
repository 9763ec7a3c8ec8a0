// Stand-in for Tika's ExternalParser (not served, called through an obfuscated member): a(stream)
// reads a stream of the external program to its end, discarding it.
package org.apache.tika.parser.external;

import java.io.IOException;
import java.io.InputStream;

public class ExternalParser {
    public static void a(InputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            while (stream.read(buffer) != -1) {
            }
        } catch (IOException ignored) {
        }
    }
}
