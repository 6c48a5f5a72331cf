/*
 * A VideoAdListener subclass that stores an owner, a wrapped listener and a CallContext, and
 * returns the wrapped listener from a(). It overrides no VideoAdListener callbacks itself.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u1e1f;

import net.pubnative.lite.sdk.vpaid.VideoAdListener;

public final class VideoAdListenerWrapper extends VideoAdListener implements u1e1f {

    public final VastHolder owner;

    public final VideoAdListener listener;

    public final CallContext tracker;

    public VideoAdListenerWrapper(VastHolder owner, VideoAdListener listener, CallContext tracker) {
        this.owner = owner;
        this.listener = listener;
        this.tracker = tracker;
    }

    @Override
    public final Object a() {
        return this.listener;
    }
}
