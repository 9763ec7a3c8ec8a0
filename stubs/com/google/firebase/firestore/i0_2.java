// Stand-in under an obfuscated name for a Firestore query snapshot (firebase-firestore is not
// served): the query, its view and the Firestore instance.
package com.google.firebase.firestore;

import query.QueryView;

public class i0_2 {
    public final f0_2 query;
    public final QueryView view;
    public final Object firestore;

    public i0_2(f0_2 query, QueryView view, Object firestore) {
        this.query = query;
        this.view = view;
        this.firestore = firestore;
    }
}
