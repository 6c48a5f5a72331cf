// Stand-in for androidx.camera.video.OutputOptions (CameraX camera-video): where a recording is written.
package androidx.camera.video;

import android.net.Uri;
import java.io.IOException;
import java.io.OutputStream;

public abstract class OutputOptions {

    OutputOptions() {
    }

    /** Opens the destination of a finished recording and returns the uri it gets, through {@code out[0]}. */
    abstract OutputStream open(Uri[] out) throws IOException;
}
