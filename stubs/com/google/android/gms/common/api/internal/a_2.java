// Stand-in under an obfuscated name for Play services' StatusExceptionMapper: turns a failed status into
// an exception.
package com.google.android.gms.common.api.internal;

public interface a_2 {
}
