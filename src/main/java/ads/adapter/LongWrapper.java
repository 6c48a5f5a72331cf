/*
 * ValueHolder whose constructor accepts only a Long.
 */
package ads.adapter;

public final class LongWrapper extends ValueHolder {
    public LongWrapper(Long object) {
        super(object);
    }
}
