package media;

import android.net.Uri;

import java.io.Serializable;

/**
 * One input medium of a scan (a photo or a video), kept in its history entry. The uri is stored as
 * a string, so the medium is serialized together with the entry.
 */
public abstract class InputImageOrVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String originalUri;
    private final InputSource source;

    protected InputImageOrVideo(Uri originalUri, InputSource source) {
        this.originalUri = originalUri == null ? null : originalUri.toString();
        this.source = source;
    }

    /** The uri the medium was received with. */
    public Uri getOriginalUri() {
        return originalUri == null ? null : Uri.parse(originalUri);
    }

    /** The uri to read the medium from; for a cropped image this is the cropped file. */
    public Uri getUri() {
        return getOriginalUri();
    }

    public InputSource getSource() {
        return source;
    }

    public boolean isCropped() {
        return false;
    }

    public abstract boolean isVideo();
}
