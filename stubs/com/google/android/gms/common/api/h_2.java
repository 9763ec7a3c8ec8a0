// Stand-in under an obfuscated name for Play services' Api.ClientKey: the key that names an api's client.
package com.google.android.gms.common.api;

public final class h_2 {
}
