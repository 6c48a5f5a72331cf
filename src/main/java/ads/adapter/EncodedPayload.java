/*
 * Immutable pairing of raw payload bytes with the content type that describes them.
 */
package ads.adapter;

public final class EncodedPayload {
    public final byte[] data;
    public final String contentType;

    public EncodedPayload(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }
}
