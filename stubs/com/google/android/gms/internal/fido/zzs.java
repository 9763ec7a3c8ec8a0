// Stand-in under an obfuscated name for the FIDO2 remote service: asks for a sign-in (credential)
// pending intent and answers through the callback.
package com.google.android.gms.internal.fido;

import credentials.CredentialOptions;

public interface zzs {
    void zzc(zzq callback, CredentialOptions options);
}
