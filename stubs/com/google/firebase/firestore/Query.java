// Replaces com.google.firebase.firestore.Query (firebase-firestore is served by no registry): a query on
// one collection of the Firestore replacement. It really filters (a document lacking a filtered field
// never matches), orders (documents lacking an ordered field are left out; ties go by document id in the
// last order's direction), starts after a snapshot's position and limits the documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final class Filter {
        final String field;
        /** The values of which the field must equal one. */
        final List<Object> anyOf;

        Filter(String field, List<Object> anyOf) {
            this.field = field;
            this.anyOf = anyOf;
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final Long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, List.of(), List.of(), null, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders,
                  Long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query whereEqualTo(String field, Object value) {
        Paths.fieldPath(field);
        return withFilter(new Filter(field, List.of(ObjectMapper.encode(value))));
    }

    /**
     * No cap on the number of values is enforced here, though Firestore rejects 'in' filters over
     * its fixed limit of values.
     */
    public Query whereIn(String field, List<?> values) {
        Paths.fieldPath(field);
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'in' filters.");
        }
        List<Object> anyOf = new ArrayList<>();
        for (Object value : values) {
            anyOf.add(ObjectMapper.encode(value));
        }
        return withFilter(new Filter(field, anyOf));
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Paths.fieldPath(field);
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, more, limit, startAfter);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit, startAfter);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot for a document that doesn't exist for startAfter().");
        }
        return new Query(firestore, collectionPath, filters, orders, limit, snapshot);
    }

    /**
     * Firestore completes this task later, from server or cache; here it is already complete with
     * the current documents when it is returned.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(run()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        DocumentStore.Watch watch = new DocumentStore.Watch() {
            private List<DocumentSnapshot> delivered;

            @Override
            public void refresh() {
                List<DocumentSnapshot> now = run();
                if (delivered == null || !sameDocuments(now, delivered)) {
                    delivered = now;
                    // The listener runs on whatever thread calls refresh, whereas Firestore by
                    // default delivers snapshots on the Android main thread.
                    listener.onEvent(new QuerySnapshot(now), null);
                }
            }
        };
        firestore.store.addWatch(watch);
        return () -> firestore.store.removeWatch(watch);
    }

    private Query withFilter(Filter filter) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(firestore, collectionPath, more, orders, limit, startAfter);
    }

    private List<DocumentSnapshot> run() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : firestore.store.collection(collectionPath).entrySet()) {
            if (matches(doc.getValue())) {
                found.add(new DocumentSnapshot(firestore, doc.getKey(), doc.getValue()));
            }
        }
        Comparator<DocumentSnapshot> order = order();
        found.sort(order);
        if (startAfter != null) {
            found.removeIf(doc -> order.compare(doc, startAfter) <= 0);
        }
        return limit != null && found.size() > limit ? found.subList(0, limit.intValue()) : found;
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            Object value = Values.field(data, filter.field);
            if (value == Values.MISSING || filter.anyOf.stream().noneMatch(v -> Values.equal(v, value))) {
                return false;
            }
        }
        for (Order o : orders) {
            if (Values.field(data, o.field) == Values.MISSING) {
                return false;
            }
        }
        return true;
    }

    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            for (Order o : orders) {
                int c = Values.compare(fieldOf(a, o.field), fieldOf(b, o.field));
                if (c != 0) {
                    return o.direction == Direction.ASCENDING ? c : -c;
                }
            }
            int byId = a.getReference().getPath().compareTo(b.getReference().getPath());
            boolean descending = !orders.isEmpty() && orders.get(orders.size() - 1).direction == Direction.DESCENDING;
            return descending ? -byId : byId;
        };
    }

    private static Object fieldOf(DocumentSnapshot doc, String field) {
        Object value = Values.field(doc.data, field);
        return value == Values.MISSING ? null : value;
    }

    private static boolean sameDocuments(List<DocumentSnapshot> a, List<DocumentSnapshot> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getReference().equals(b.get(i).getReference()) || !a.get(i).data.equals(b.get(i).data)) {
                return false;
            }
        }
        return true;
    }
}
