/*
 * A BaseUrl variant that resolves by passing its template to build. withSuffix returns a new
 * object with the given suffix, the same base and template, and the same extras.
 */
package ads.adapter;

public final class TemplatedUrl extends BaseUrl {

    public final String template;

    public TemplatedUrl(String str, String str2, String str3) {
        super(str, str2);
        this.template = str3;
    }

    @Override
    public final String resolveUrl() {
        return build(this.template);
    }

    @Override
    public final BaseUrl withSuffix(String str) {
        TemplatedUrl copy = new TemplatedUrl(this.base, str, this.template);
        // extras is assigned, not copied, so the copy and the original share one extras object.
        copy.extras = this.extras;
        return copy;
    }
}
