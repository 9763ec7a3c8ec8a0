// Stand-in under an obfuscated name for the google_maps plugin's Pigeon error (not served): code, message and details.
package io.flutter.plugins.googlemaps;

public class l_2 extends RuntimeException {
    public final String code;
    public final Object details;

    public l_2(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
