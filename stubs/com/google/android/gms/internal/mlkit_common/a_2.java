// Stand-in under an obfuscated name for a string concatenation helper.
package com.google.android.gms.internal.mlkit_common;

public final class a_2 {
    private a_2() {
    }

    public static String k(String a, String b) {
        return a + b;
    }
}
