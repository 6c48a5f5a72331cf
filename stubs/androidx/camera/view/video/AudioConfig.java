// Stand-in for androidx.camera.view.video.AudioConfig (CameraX camera-view): whether a recording has
// sound (the file camera records its video file as it is either way).
package androidx.camera.view.video;

public class AudioConfig {
    public static final AudioConfig AUDIO_DISABLED = new AudioConfig(false);

    private final boolean audioEnabled;

    AudioConfig(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public static AudioConfig create(boolean enableAudio) {
        return new AudioConfig(enableAudio);
    }

    public boolean getAudioEnabled() {
        return audioEnabled;
    }
}
