// Stand-in for the Firebase Firestore SDK: a collection of the in-memory database (a query over all of it).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }
}
