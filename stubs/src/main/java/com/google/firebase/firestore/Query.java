// Stand-in for the Firebase Firestore SDK: a query over one collection of the in-memory database, run on get().
// With the system property firestore.unreachable=true the server is out of reach and get() never answers.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private List<Predicate<DocumentSnapshot>> filters = new ArrayList<>();
    private String orderField;
    private boolean descending;
    private long limit = Long.MAX_VALUE;
    private DocumentSnapshot after;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters = new ArrayList<>(filters);
        q.orderField = orderField;
        q.descending = descending;
        q.limit = limit;
        q.after = after;
        return q;
    }

    public Query whereEqualTo(final String field, final Object value) {
        Query q = copy();
        q.filters.add(d -> {
            Integer c = compare(d.get(field), value);
            return c != null && c == 0;
        });
        return q;
    }

    public Query whereGreaterThan(final String field, final Object value) {
        Query q = copy();
        q.filters.add(d -> {
            Integer c = compare(d.get(field), value);
            return c != null && c > 0;
        });
        return q;
    }

    /** Documents without the field are left out; ties go by document id, in the same direction. */
    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        // A second orderBy replaces the first here, while Firestore keeps both, with the later one
        // as a further sort key.
        q.orderField = field;
        q.descending = direction == Direction.DESCENDING;
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // Zero or a negative limit is accepted here and yields no documents; Firestore rejects it
        // with IllegalArgumentException.
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot document) {
        Query q = copy();
        q.after = document;
        return q;
    }

    public Task<QuerySnapshot> get() {
        if (Boolean.getBoolean("firestore.unreachable")) {
            return new TaskCompletionSource<QuerySnapshot>().getTask();
        }
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot d : db.documents(path)) {
            boolean keep = orderField == null || d.get(orderField) != null;
            for (Predicate<DocumentSnapshot> f : filters) {
                keep &= f.test(d);
            }
            if (keep && (after == null || order(d, after) > 0)) {
                result.add(d);
            }
        }
        result.sort(this::order);
        while (result.size() > limit) {
            result.remove(result.size() - 1);
        }
        return FirebaseFirestore.done(new QuerySnapshot(result), null);
    }

    private int order(DocumentSnapshot a, DocumentSnapshot b) {
        Integer c = orderField == null ? null : compare(a.get(orderField), b.get(orderField));
        int r = c == null || c == 0 ? a.getId().compareTo(b.getId()) : c;
        return descending ? -r : r;
    }

    /** Numbers compare by value, other values of one class by their natural order; null when they cannot. */
    @SuppressWarnings("unchecked")
    static Integer compare(Object a, Object b) {
        // Values of different types never compare here, so filters drop them and sorting falls
        // back to the id; Firestore orders the types in a fixed sequence instead.
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return null;
    }
}
