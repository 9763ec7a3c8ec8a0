// Stand-in for Firebase Storage's component registrar (firebase-storage is not served): a builds
// the storage component for a registrar from the container it is created in.
package com.google.firebase.storage;

import com.google.firebase.components.ComponentContainer;

public class StorageRegistrar {
    public static Object a(StorageRegistrar registrar, ComponentContainer container) {
        return new StorageComponent(registrar, container);
    }

    public static final class StorageComponent {
        public final StorageRegistrar registrar;
        public final ComponentContainer container;

        StorageComponent(StorageRegistrar registrar, ComponentContainer container) {
            this.registrar = registrar;
            this.container = container;
        }
    }
}
