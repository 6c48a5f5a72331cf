// Stands in for com.google.firebase.storage.UploadTask of firebase-storage (served by no registry): only
// the snapshot that a finished upload of the Storage replacement delivers.
package com.google.firebase.storage;

public final class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
