package media;

/**
 * Where the input media of a scan came from.
 */
public enum InputSource {
    CAMERA,
    GALLERY,
    OTHER_APP
}
