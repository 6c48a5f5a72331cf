// Replaces com.google.firebase.firestore.SetOptions (firebase-firestore is served by no registry): how
// DocumentReference.set writes into an existing document: merge() merges all given fields, mergeFields
// writes only the listed (dotted) fields; without options set replaces the document.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public final class SetOptions {
    /** The field paths to write, or null to merge every given field. */
    final List<String> fields;

    private SetOptions(List<String> fields) {
        this.fields = fields;
    }

    public static SetOptions merge() {
        return new SetOptions(null);
    }

    public static SetOptions mergeFields(List<String> fields) {
        return new SetOptions(List.copyOf(fields));
    }

    public static SetOptions mergeFields(String... fields) {
        return mergeFields(Arrays.asList(fields));
    }
}
