// Stand-in under an obfuscated name for Play services' Api: a named api with its client builder and key.
package com.google.android.gms.common.api;

import com.google.android.gms.internal.fido.zzo;

public final class i_2 {
    public i_2(String name, zzo clientBuilder, h_2 clientKey) {
    }
}
