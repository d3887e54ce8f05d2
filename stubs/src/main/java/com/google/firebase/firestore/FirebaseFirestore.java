// Stand-in for the Firebase Firestore SDK: an in-memory database of collections, sub-collections and
// documents. A run starts empty, unless the system property firestore.data names a JSON file of documents:
// {"<collection path>": {"<doc id>": {fields...}}}, e.g. {"images": {"x_a@b.c": {"author": "a@b.c", "rating": 3}},
// "users/a@b.c/gallery": {...}}. Integral numbers load as Long, others as Double; a field "date" given as
// epoch milliseconds loads as a java.util.Date.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    /** Collection path -> document id (in id order) -> fields. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            String file = System.getProperty("firestore.data");
            if (file != null) {
                instance.load(file);
            }
        }
        return instance;
    }

    /** Nothing to set up for an in-memory database. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Runs the function and commits its updates at once, all while holding the database. */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        T result;
        try {
            synchronized (this) {
                Transaction transaction = new Transaction();
                result = function.apply(transaction);
                transaction.commit();
            }
        } catch (Exception e) {
            return done(null, e);
        }
        return done(result, null);
    }

    static <T> Task<T> done(T result, Exception e) {
        return e == null ? Tasks.forResult(result) : Tasks.<T>forException(e);
    }

    /** As stored: int-like numbers become Long and floats Double. */
    private static Object stored(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value instanceof Float ? ((Float) value).doubleValue() : value;
    }

    synchronized Map<String, Object> read(String collection, String id) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        Map<String, Object> fields = docs == null ? null : docs.get(id);
        return fields == null ? null : new HashMap<>(fields);
    }

    synchronized void set(String collection, String id, Map<String, ?> fields) {
        if (!collections.containsKey(collection)) {
            collections.put(collection, new TreeMap<String, Map<String, Object>>());
        }
        collections.get(collection).put(id, new HashMap<String, Object>());
        update(collection, id, fields);
    }

    /** Changes the given fields; false when the document does not exist. */
    synchronized boolean update(String collection, String id, Map<String, ?> fields) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null || !docs.containsKey(id)) {
            return false;
        }
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            docs.get(id).put(e.getKey(), stored(e.getValue()));
        }
        return true;
    }

    synchronized void delete(String collection, String id) {
        if (collections.containsKey(collection)) {
            collections.get(collection).remove(id);
        }
    }

    synchronized List<QueryDocumentSnapshot> documents(String collection) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        if (collections.containsKey(collection)) {
            for (Map.Entry<String, Map<String, Object>> e : collections.get(collection).entrySet()) {
                list.add(new QueryDocumentSnapshot(e.getKey(), new HashMap<>(e.getValue())));
            }
        }
        return list;
    }

    private void load(String file) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Iterator<String> c = root.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject docs = root.getJSONObject(collection);
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    JSONObject json = docs.getJSONObject(id);
                    Map<String, Object> fields = new HashMap<>();
                    for (Iterator<String> f = json.keys(); f.hasNext(); ) {
                        String name = f.next();
                        Object value = json.get(name);
                        if (value == JSONObject.NULL) {
                            value = null;
                        } else if (name.equals("date") && (value instanceof Integer || value instanceof Long)) {
                            value = new Date(((Number) value).longValue());
                        }
                        fields.put(name, value);
                    }
                    set(collection, id, fields);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("Cannot load firestore.data " + file, e);
        }
    }
}
