// Replaces com.google.firebase.storage.StorageReference (firebase-storage is served by no registry): one
// object path in the Storage replacement. Uploads keep the bytes; reading a missing object fails with
// StorageException.ERROR_OBJECT_NOT_FOUND. The download URL is a file on this machine holding the bytes.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.AppScoped;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    /** The path below the root without a leading slash; empty for the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String relative = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (relative.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be empty");
        }
        return new StorageReference(storage, path.isEmpty() ? relative : path + "/" + relative);
    }

    /** The path from the root, starting with a slash. */
    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The returned task is already complete when this returns, whereas Firebase's putBytes returns
     * an UploadTask that finishes only after the bytes reach the storage bucket.
     */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        FirebaseStorage.StoredObject stored = storage.write(path, bytes);
        return Tasks.forResult(new UploadTask.TaskSnapshot(metadataOf(stored)));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        FirebaseStorage.StoredObject stored = storage.read(path);
        if (stored == null) {
            return Tasks.forException(notFound());
        }
        if (stored.bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "The maximum allowed buffer size was exceeded: " + stored.bytes.length + " > " + maxDownloadSizeBytes));
        }
        return Tasks.forResult(stored.bytes.clone());
    }

    public Task<StreamDownloadTask.TaskSnapshot> getStream() {
        FirebaseStorage.StoredObject stored = storage.read(path);
        if (stored == null) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(new StreamDownloadTask.TaskSnapshot(new ByteArrayInputStream(stored.bytes), stored.bytes.length));
    }

    public Task<StorageMetadata> getMetadata() {
        FirebaseStorage.StoredObject stored = storage.read(path);
        return stored == null ? Tasks.forException(notFound()) : Tasks.forResult(metadataOf(stored));
    }

    /** A file:// Uri of a file holding the object's current bytes, under the app's cache directory. */
    public Task<Uri> getDownloadUrl() {
        FirebaseStorage.StoredObject stored = storage.read(path);
        if (stored == null) {
            return Tasks.forException(notFound());
        }
        Application app = AppScoped.currentApplication();
        File root = new File(app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "firebase-storage");
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(stored.bytes);
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Cannot write " + file + ": " + e));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private StorageMetadata metadataOf(FirebaseStorage.StoredObject stored) {
        return new StorageMetadata(getPath(), getName(), stored.bytes.length, stored.createdMillis, stored.updatedMillis);
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location " + getPath() + ".");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).storage == storage
                && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://local" + getPath();
    }
}
