// Stand-in under an obfuscated name for a Firestore document reference (firebase-firestore is not
// served): a is the document key, b the Firestore instance.
package com.google.firebase.firestore;

public class p_2 {
    public final Object a;
    public final Object b;

    public p_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
