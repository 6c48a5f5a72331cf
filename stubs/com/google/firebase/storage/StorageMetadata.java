// Replaces com.google.firebase.storage.StorageMetadata (firebase-storage is served by no registry): what
// the Storage replacement knows of a stored object.
package com.google.firebase.storage;

/**
 * Holds only path, name, size and two times, unlike the library's metadata, which also gives
 * content type, bucket and custom metadata.
 */
public class StorageMetadata {
    private final String path;
    private final String name;
    private final long sizeBytes;
    private final long creationTimeMillis;
    private final long updatedTimeMillis;

    StorageMetadata(String path, String name, long sizeBytes, long creationTimeMillis, long updatedTimeMillis) {
        this.path = path;
        this.name = name;
        this.sizeBytes = sizeBytes;
        this.creationTimeMillis = creationTimeMillis;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
