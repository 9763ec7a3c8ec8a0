// Stand-in under an obfuscated name for Play services' RemoteCall: a call run against a connected client
// that completes a task source.
package com.google.android.gms.common.api.internal;

public interface w_2 {
    void accept(Object client, Object taskCompletionSource);
}
