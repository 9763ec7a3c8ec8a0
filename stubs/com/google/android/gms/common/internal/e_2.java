// Stand-in under an obfuscated name for Play services' GmsClient: a client holding the remote service
// interface it is connected to.
package com.google.android.gms.common.internal;

public abstract class e_2 {
    private final Object service;

    protected e_2(Object service) {
        this.service = service;
    }

    public Object getService() {
        return service;
    }
}
