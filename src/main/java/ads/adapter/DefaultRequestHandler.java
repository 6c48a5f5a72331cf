/*
 * Shared RequestHandler whose createResult always returns a ValueResult wrapping null, whatever
 * the inputs.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class DefaultRequestHandler
        extends RequestHandler {
    /**
     * A single shared instance is enough, as the class keeps no fields.
     */
    public static final DefaultRequestHandler INSTANCE = new DefaultRequestHandler();

    @Override
    public final String toString() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final ValueResult createResult(RequestContext requestContext, ContextHolder contextHolder) {
        return new ValueResult(null);
    }
}
