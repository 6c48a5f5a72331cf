// Stand-in for androidx.camera.video.Recording (CameraX camera-video): a running recording of the file
// camera (androidx.camera.view.FileCamera). It sends Start when it begins; stop() or close() writes the
// camera's video file to the output and sends Finalize.
package androidx.camera.video;

import android.net.Uri;
import androidx.core.util.Consumer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Recording implements AutoCloseable {
    private final OutputOptions options;
    private final File source;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private final Runnable onFinalized;
    private final AtomicBoolean stopped = new AtomicBoolean();

    /**
     * Starts recording what the camera sees, {@code source} (null: the camera delivers nothing). Used by the
     * stand-in CameraController; {@code onFinalized} runs just before Finalize is sent.
     */
    public Recording(OutputOptions options, File source, Executor executor,
                     Consumer<VideoRecordEvent> listener, Runnable onFinalized) {
        this.options = options;
        this.source = source;
        this.executor = executor;
        this.listener = listener;
        this.onFinalized = onFinalized;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start(options)));
    }

    /** Ends the recording; later calls do nothing. */
    public void stop() {
        if (!stopped.compareAndSet(false, true)) {
            return;
        }
        executor.execute(() -> {
            Uri[] uri = {Uri.EMPTY};
            int error = VideoRecordEvent.Finalize.ERROR_NONE;
            Throwable cause = null;
            if (source == null || !source.isFile()) {
                error = VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA;
                cause = new IOException("The camera delivered no video: " + source);
            } else {
                try (OutputStream out = options.open(uri)) {
                    Files.copy(source.toPath(), out);
                } catch (IOException | RuntimeException e) {
                    error = VideoRecordEvent.Finalize.ERROR_INVALID_OUTPUT_OPTIONS;
                    cause = e;
                }
            }
            onFinalized.run();
            listener.accept(new VideoRecordEvent.Finalize(options, uri[0], error, cause));
        });
    }

    @Override
    public void close() {
        stop();
    }
}
