// Stand-in under an obfuscated name for a Firestore document snapshot (firebase-firestore is not
// served): the Firestore instance, key, document (null when missing) and its two flags.
package com.google.firebase.firestore;

import model.StoredDocument;

public class r_2 {
    public final Object firestore;
    public final Object key;
    public final StoredDocument document;
    public final boolean fromCache;
    public final boolean hasPendingWrites;

    public r_2(Object firestore, Object key, StoredDocument document, boolean fromCache, boolean hasPendingWrites) {
        this.firestore = firestore;
        this.key = key;
        this.document = document;
        this.fromCache = fromCache;
        this.hasPendingWrites = hasPendingWrites;
    }
}
