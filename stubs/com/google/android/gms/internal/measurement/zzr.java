// Stand-in under an obfuscated name for the measurement log sink: a message at a level with its
// arguments.
package com.google.android.gms.internal.measurement;

import java.util.List;

public interface zzr {
    void zza(int level, String message, List args, boolean service, boolean logged);
}
