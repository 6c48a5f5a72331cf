// Replaces com.google.firebase.storage.FirebaseStorage (firebase-storage is served by no registry): the
// file storage of this machine. It keeps each object's bytes in memory by path, one storage per running
// Application.
package com.google.firebase.storage;

import com.google.firebase.AppScoped;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    /** A stored object: its bytes and when it was first and last written. */
    static final class StoredObject {
        final byte[] bytes;
        final long createdMillis;
        final long updatedMillis;

        StoredObject(byte[] bytes, long createdMillis, long updatedMillis) {
            this.bytes = bytes;
            this.createdMillis = createdMillis;
            this.updatedMillis = updatedMillis;
        }
    }

    final Map<String, StoredObject> objects = new HashMap<>();

    FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return AppScoped.get(FirebaseStorage.class, FirebaseStorage::new);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The reference at a slash-separated path below the root. */
    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized StoredObject read(String path) {
        return objects.get(path);
    }

    synchronized StoredObject write(String path, byte[] bytes) {
        long now = System.currentTimeMillis();
        StoredObject before = objects.get(path);
        StoredObject after = new StoredObject(bytes.clone(), before == null ? now : before.createdMillis, now);
        objects.put(path, after);
        return after;
    }
}
