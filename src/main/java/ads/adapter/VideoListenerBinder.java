/*
 * Treats the argument list as a controller and a listener: element 0 must be an
 * InneractiveContentController and element 1 a VideoContentListener. The listener becomes the
 * controller's events listener, and null is returned. Other types or a shorter list throw a cast
 * or index exception.
 */
package ads.adapter;

import com.fyber.inneractive.sdk.external.InneractiveContentController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class VideoListenerBinder implements u575 {
    public final SpotHolder owner;

    public VideoListenerBinder(SpotHolder owner) {
        this.owner = owner;
    }

    @Override
    public Object a(ArrayList args, CallContext ctx) {
        InneractiveContentController controller = (InneractiveContentController) args.get(0);
        VideoContentListener listener = (VideoContentListener) args.get(1);
        controller.setEventsListener(listener);
        return null;
    }
}
