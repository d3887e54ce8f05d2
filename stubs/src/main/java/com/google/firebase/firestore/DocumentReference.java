// Stand-in for the Firebase Firestore SDK: one document of the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(db, collection + "/" + id + "/" + path);
    }

    DocumentSnapshot read() {
        return new DocumentSnapshot(id, db.read(collection, id));
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.done(read(), null);
    }

    /** Replaces the whole document with the given map of fields. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // Only a Map works here, and any other object fails this cast; Firestore's set also takes
        // a plain object and turns its properties into fields.
        db.set(collection, id, (Map<String, Object>) data);
        return FirebaseFirestore.done(null, null);
    }

    /** Fails, changing nothing, when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        try {
            write(data);
        } catch (FirebaseFirestoreException e) {
            return FirebaseFirestore.done(null, e);
        }
        return FirebaseFirestore.done(null, null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(fields(field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() {
        db.delete(collection, id);
        return FirebaseFirestore.done(null, null);
    }

    void write(Map<String, Object> data) throws FirebaseFirestoreException {
        if (!db.update(collection, id, data)) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id);
        }
    }

    boolean exists() {
        return db.read(collection, id) != null;
    }

    static Map<String, Object> fields(String field, Object value, Object... more) {
        Map<String, Object> map = new HashMap<>();
        map.put(field, value);
        // An unpaired last argument is dropped here; Firestore rejects an odd count with
        // IllegalArgumentException.
        for (int i = 0; i + 1 < more.length; i += 2) {
            map.put((String) more[i], more[i + 1]);
        }
        return map;
    }
}
