// Stand-in under an obfuscated name for a Firestore query (firebase-firestore is not served): a is
// the core query, b the Firestore instance.
package com.google.firebase.firestore;

public class f0_2 {
    public final Object a;
    public final Object b;

    public f0_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
