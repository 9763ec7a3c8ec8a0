// Stand-in under an obfuscated name for a Play services callback interface that ResultDispatcher
// implements; the given code calls none of its methods.
package com.google.android.gms.common.internal;

public interface d_2 {
}
