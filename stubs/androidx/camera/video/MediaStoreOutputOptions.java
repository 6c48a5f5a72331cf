// Stand-in for androidx.camera.video.MediaStoreOutputOptions (CameraX camera-video): record into a new
// MediaStore entry of the given collection.
package androidx.camera.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import java.io.IOException;
import java.io.OutputStream;

public final class MediaStoreOutputOptions extends OutputOptions {
    public static final ContentValues EMPTY_CONTENT_VALUES = new ContentValues();

    private final ContentResolver contentResolver;
    private final Uri collectionUri;
    private final ContentValues contentValues;

    private MediaStoreOutputOptions(Builder builder) {
        contentResolver = builder.contentResolver;
        collectionUri = builder.collectionUri;
        contentValues = builder.contentValues;
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    public Uri getCollectionUri() {
        return collectionUri;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    /**
     * Not in CameraX: inserts a new entry under the collection with a copy of the given values and
     * opens it for writing. A null uri or stream becomes an IOException, which Recording reports
     * as ERROR_INVALID_OUTPUT_OPTIONS.
     */
    @Override
    OutputStream open(Uri[] out) throws IOException {
        Uri uri = contentResolver.insert(collectionUri, new ContentValues(contentValues));
        if (uri == null) {
            throw new IOException("Could not create a MediaStore entry in " + collectionUri);
        }
        out[0] = uri;
        OutputStream stream = contentResolver.openOutputStream(uri);
        if (stream == null) {
            throw new IOException("Could not open " + uri);
        }
        return stream;
    }

    public static final class Builder {
        private final ContentResolver contentResolver;
        private final Uri collectionUri;
        private ContentValues contentValues = EMPTY_CONTENT_VALUES;

        public Builder(ContentResolver contentResolver, Uri collectionUri) {
            this.contentResolver = contentResolver;
            this.collectionUri = collectionUri;
        }

        public Builder setContentValues(ContentValues contentValues) {
            this.contentValues = contentValues;
            return this;
        }

        public MediaStoreOutputOptions build() {
            return new MediaStoreOutputOptions(this);
        }
    }
}
