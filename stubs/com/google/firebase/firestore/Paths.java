// Part of the Firestore replacement in stubs/ (stands in for firebase-firestore): checks and splits
// slash-separated document and collection paths and dotted field paths.
package com.google.firebase.firestore;

final class Paths {
    private Paths() {
    }

    /** A collection path has an odd number of segments, a document path an even one. */
    static String checked(String path, boolean collection) {
        if (path == null || path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid path: '" + path + "'");
        }
        int segments = path.split("/").length;
        if ((segments % 2 == 1) != collection) {
            throw new IllegalArgumentException((collection ? "Invalid collection reference. Collection" : "Invalid document reference. Document")
                    + " references must have an " + (collection ? "odd" : "even") + " number of segments, but " + path + " has " + segments);
        }
        return path;
    }

    static String child(String parent, String child) {
        return parent + "/" + child;
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The path without its last segment, or null for a top-level segment. */
    static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? null : path.substring(0, slash);
    }

    static String[] fieldPath(String field) {
        if (field == null || field.isEmpty() || field.startsWith(".") || field.endsWith(".") || field.contains("..")) {
            throw new IllegalArgumentException("Invalid field path: '" + field + "'");
        }
        return field.split("\\.");
    }
}
