// Stand-in under an obfuscated name for the FIDO2 client: a GmsClient over the FIDO2 service.
package com.google.android.gms.internal.fido;

public class zzp extends com.google.android.gms.common.internal.e_2 {
    public zzp(zzs service) {
        super(service);
    }
}
