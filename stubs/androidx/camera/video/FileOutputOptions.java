// Stand-in for androidx.camera.video.FileOutputOptions (CameraX camera-video): record into a file.
package androidx.camera.video;

import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileOutputOptions extends OutputOptions {
    private final File file;

    private FileOutputOptions(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Not in CameraX: creates or truncates the file and reports its file Uri.
     */
    @Override
    OutputStream open(Uri[] out) throws IOException {
        out[0] = Uri.fromFile(file);
        return new FileOutputStream(file);
    }

    public static final class Builder {
        private final File file;

        public Builder(File file) {
            this.file = file;
        }

        public FileOutputOptions build() {
            return new FileOutputOptions(file);
        }
    }
}
