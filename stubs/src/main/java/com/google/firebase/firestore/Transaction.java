// Stand-in for the Firebase Firestore SDK: reads, and updates that are committed together at the end.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final Map<DocumentReference, Map<String, Object>> updates = new LinkedHashMap<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference document) throws FirebaseFirestoreException {
        return document.read();
    }

    public Transaction update(DocumentReference document, String field, Object value, Object... moreFieldsAndValues) {
        if (!updates.containsKey(document)) {
            updates.put(document, new LinkedHashMap<String, Object>());
        }
        updates.get(document).putAll(DocumentReference.fields(field, value, moreFieldsAndValues));
        return this;
    }

    /** Applies all updates, or none when a document is missing. */
    void commit() throws FirebaseFirestoreException {
        for (DocumentReference document : updates.keySet()) {
            if (!document.exists()) {
                document.write(updates.get(document)); // fails: NOT_FOUND
            }
        }
        for (Map.Entry<DocumentReference, Map<String, Object>> e : updates.entrySet()) {
            e.getKey().write(e.getValue());
        }
    }
}
