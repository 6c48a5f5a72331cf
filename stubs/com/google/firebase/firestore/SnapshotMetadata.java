// Replaces com.google.firebase.firestore.SnapshotMetadata (firebase-firestore is served by no registry).
// The Firestore replacement applies each write at once and is its own server, so a snapshot never has
// pending writes and never comes from a cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    static final SnapshotMetadata SYNCED = new SnapshotMetadata();

    private SnapshotMetadata() {
    }

    public boolean hasPendingWrites() {
        return false;
    }

    public boolean isFromCache() {
        return false;
    }
}
