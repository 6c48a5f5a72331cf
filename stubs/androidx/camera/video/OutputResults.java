// Stand-in for androidx.camera.video.OutputResults (CameraX camera-video): where a finished recording went.
package androidx.camera.video;

import android.net.Uri;

public class OutputResults {
    private final Uri outputUri;

    OutputResults(Uri outputUri) {
        this.outputUri = outputUri;
    }

    /** The written file or MediaStore entry; Uri.EMPTY when nothing was written. */
    public Uri getOutputUri() {
        return outputUri;
    }
}
