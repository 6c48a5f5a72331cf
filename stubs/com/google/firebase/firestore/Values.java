// Part of the Firestore replacement in stubs/ (stands in for firebase-firestore): stored field values.
// A stored value is null, Boolean, Long, Double, String, Timestamp, GeoPoint, DocumentReference, a List of
// stored values or a Map from String to stored values. Values compare across types in Firestore's order:
// null < booleans < numbers < timestamps < strings < references < geo points < arrays < maps.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {
    /** Marks a field that a document does not have (a stored null is a value). */
    static final Object MISSING = new Object();

    private Values() {
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                copy.put((String) e.getKey(), copy(e.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<?>) value) {
                copy.add(copy(o));
            }
            return copy;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyDocument(Map<String, Object> data) {
        return data == null ? new LinkedHashMap<>() : (Map<String, Object>) copy(data);
    }

    /** The value at a dotted field path, or MISSING. */
    static Object field(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : Paths.fieldPath(fieldPath)) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(segment)) {
                return MISSING;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    /** Sets the value at a dotted field path in a document being built, creating the maps on the way. */
    @SuppressWarnings("unchecked")
    static void setField(Map<String, Object> data, String fieldPath, Object value) {
        String[] segments = Paths.fieldPath(fieldPath);
        Map<String, Object> current = data;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = current.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                current.put(segments[i], next);
            }
            current = (Map<String, Object>) next;
        }
        current.put(segments[segments.length - 1], value);
    }

    /** Merges the fields of source into target; maps in both are merged field by field. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object existing = target.get(e.getKey());
            if (e.getValue() instanceof Map && existing instanceof Map) {
                merge((Map<String, Object>) existing, (Map<String, Object>) e.getValue());
            } else {
                target.put(e.getKey(), e.getValue());
            }
        }
    }

    static boolean equal(Object a, Object b) {
        return compare(a, b) == 0;
    }

    static int compare(Object a, Object b) {
        int byType = Integer.compare(typeOrder(a), typeOrder(b));
        if (byType != 0) {
            return byType;
        }
        if (a == null) {
            return 0;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            if (x instanceof Long && y instanceof Long) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Timestamp) {
            return ((Timestamp) a).compareTo((Timestamp) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof DocumentReference) {
            return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
        }
        if (a instanceof GeoPoint) {
            return ((GeoPoint) a).compareTo((GeoPoint) b);
        }
        if (a instanceof List) {
            Iterator<?> x = ((List<?>) a).iterator(), y = ((List<?>) b).iterator();
            while (x.hasNext() && y.hasNext()) {
                int c = compare(x.next(), y.next());
                if (c != 0) {
                    return c;
                }
            }
            return Boolean.compare(x.hasNext(), y.hasNext());
        }
        Iterator<? extends Map.Entry<?, ?>> x = new java.util.TreeMap<>((Map<?, ?>) a).entrySet().iterator();
        Iterator<? extends Map.Entry<?, ?>> y = new java.util.TreeMap<>((Map<?, ?>) b).entrySet().iterator();
        while (x.hasNext() && y.hasNext()) {
            Map.Entry<?, ?> ex = x.next(), ey = y.next();
            int c = ((String) ex.getKey()).compareTo((String) ey.getKey());
            if (c == 0) {
                c = compare(ex.getValue(), ey.getValue());
            }
            if (c != 0) {
                return c;
            }
        }
        return Boolean.compare(x.hasNext(), y.hasNext());
    }

    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof GeoPoint) return 6;
        if (v instanceof List) return 7;
        if (v instanceof Map) return 8;
        throw new IllegalArgumentException("Not a stored Firestore value: " + v.getClass().getName());
    }
}
