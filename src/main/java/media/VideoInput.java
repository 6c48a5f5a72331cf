package media;

import android.net.Uri;

/**
 * A short video recorded with the camera; its frames are classified.
 */
public class VideoInput extends InputImageOrVideo {

    private static final long serialVersionUID = 1L;

    public VideoInput(Uri uri, InputSource source) {
        super(uri, source);
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
