package media;

import android.net.Uri;

/**
 * A photo taken with the camera, picked in the gallery or shared by another app. The user may crop
 * it by hand, which replaces the uri it is read from.
 */
public class ImageInput extends InputImageOrVideo {

    private static final long serialVersionUID = 1L;

    private String croppedUri = null;

    public ImageInput(Uri uri, InputSource source) {
        super(uri, source);
    }

    public void setCroppedUri(Uri croppedUri) {
        this.croppedUri = croppedUri.toString();
    }

    @Override
    public Uri getUri() {
        return croppedUri != null ? Uri.parse(croppedUri) : getOriginalUri();
    }

    @Override
    public boolean isCropped() {
        return croppedUri != null;
    }

    /** Images are only ever cropped by the user (the crop screen sets the cropped uri). */
    public boolean isManuallyCropped() {
        return isCropped();
    }

    /**
     * A hand-cropped image already shows what to classify, so it is classified as it is instead of
     * the object detector's crop.
     */
    public boolean useOriginalAsClassifiable() {
        return isManuallyCropped();
    }

    @Override
    public boolean isVideo() {
        return false;
    }
}
