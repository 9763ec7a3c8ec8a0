// Stand-in under an obfuscated name for a Firestore transaction (firebase-firestore is not
// served): b is the Firestore instance.
package com.google.firebase.firestore;

public class o0_2 {
    public final Object b;

    public o0_2(Object b) {
        this.b = b;
    }
}
