// Stand-in for androidx.camera.video.VideoRecordEvent (CameraX camera-video): the events a Recording sends
// to its listener, Start first and Finalize last.
package androidx.camera.video;

import android.net.Uri;

/**
 * Only Start and Finalize exist here, and there is no getRecordingStats(). CameraX also sends
 * Status events during a recording and Pause and Resume events.
 */
public abstract class VideoRecordEvent {
    private final OutputOptions outputOptions;

    VideoRecordEvent(OutputOptions outputOptions) {
        this.outputOptions = outputOptions;
    }

    public OutputOptions getOutputOptions() {
        return outputOptions;
    }

    public static final class Start extends VideoRecordEvent {
        Start(OutputOptions outputOptions) {
            super(outputOptions);
        }
    }

    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;
        public static final int ERROR_FILE_SIZE_LIMIT_REACHED = 2;
        public static final int ERROR_INSUFFICIENT_STORAGE = 3;
        public static final int ERROR_SOURCE_INACTIVE = 4;
        public static final int ERROR_INVALID_OUTPUT_OPTIONS = 5;
        public static final int ERROR_ENCODING_FAILED = 6;
        public static final int ERROR_RECORDER_ERROR = 7;
        public static final int ERROR_NO_VALID_DATA = 8;
        public static final int ERROR_DURATION_LIMIT_REACHED = 9;

        private final OutputResults outputResults;
        private final int error;
        private final Throwable cause;

        Finalize(OutputOptions outputOptions, Uri outputUri, int error, Throwable cause) {
            super(outputOptions);
            this.outputResults = new OutputResults(outputUri);
            this.error = error;
            this.cause = cause;
        }

        public OutputResults getOutputResults() {
            return outputResults;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}
