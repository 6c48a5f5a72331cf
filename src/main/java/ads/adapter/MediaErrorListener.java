/*
 * Forwards a media player error callback to a Dispatcher. The listener itself, the view, the
 * player and both integer codes are packed together with the stored callbacks by
 * SessionHost.buildArguments. The result is then dispatched with the stored request, its scope and
 * the context holder, and the boolean handed back to the player is the dispatch result's isHandled
 * flag.
 */
package ads.adapter;

import android.media.MediaPlayer;

import com.ironsource.adqualitysdk.sdk.i.u1d5f;

import java.util.ArrayList;
import java.util.List;

public final class MediaErrorListener implements u1d5f {
    public final SessionHost host;
    public final Dispatcher dispatcher;
    public final RequestContext request;
    public final ContextHolder context;
    public final List callbacks;

    public MediaErrorListener(SessionHost sessionHost, Dispatcher dispatcher, RequestContext requestContext, ContextHolder contextHolder, List list) {
        this.host = sessionHost;
        this.dispatcher = dispatcher;
        this.request = requestContext;
        this.context = contextHolder;
        this.callbacks = list;
    }

    @Override
    public final boolean a(MediaPlayerView playerView, MediaPlayer mediaPlayer, int i, int i2) {
        Dispatcher dispatcher = this.dispatcher;
        RequestContext requestContext = this.request;
        ContextHolder contextHolder = this.context;
        // The two int codes are boxed so they can travel in the Object array alongside the
        // listener and the player.
        ArrayList arguments = SessionHost.buildArguments(this.host, this.callbacks, new Object[]{this, playerView, mediaPlayer, Integer.valueOf(i), Integer.valueOf(i2)});
        dispatcher.getClass();
        return dispatcher.dispatch(requestContext, requestContext.scope, contextHolder, arguments).isHandled();
    }

}
