// Stand-in under an obfuscated name for the FIDO api's client builder.
package com.google.android.gms.internal.fido;

public final class zzo {
}
