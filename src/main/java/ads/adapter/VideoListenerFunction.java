/*
 * Callable that wraps the VideoAdListener passed as its first argument in a VideoAdListenerWrapper
 * tied to the owning VastHolder and the current call context.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.VideoAdListener;

public final class VideoListenerFunction implements u575 {
    public final VastHolder owner;

    public VideoListenerFunction(VastHolder owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList args, CallContext callContext) {
        VastHolder owner = this.owner;
        VideoAdListener listener = (VideoAdListener) args.get(0);
        // Only checks that owner is non-null, so a missing owner fails before the wrapper is
        // built.
        owner.getClass();
        return new VideoAdListenerWrapper(owner, listener, callContext);
    }
}
