// Stands in for com.google.firebase.storage.StreamDownloadTask of firebase-storage (served by no
// registry): only the snapshot of a download from the Storage replacement, whose stream reads the bytes.
package com.google.firebase.storage;

import java.io.InputStream;

public final class StreamDownloadTask {
    private StreamDownloadTask() {
    }

    public static class TaskSnapshot {
        private final InputStream stream;
        private final long totalByteCount;

        TaskSnapshot(InputStream stream, long totalByteCount) {
            this.stream = stream;
            this.totalByteCount = totalByteCount;
        }

        public InputStream getStream() {
            return stream;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
