package com.quarinex.scanner.camera

import android.net.Uri

/** What [Camera] reports through its events. */
sealed class CameraEvent {

    /** A photo was taken. */
    class PhotoTaken(val bitmap: LazyBitmap) : CameraEvent()

    /** The preview state changed. */
    class StateChanged(val state: CameraState.PreviewState) : CameraEvent()

    /** Progress of a video recording, or a capture error ([Status]). */
    sealed class VideoCaptureEvent : CameraEvent() {
        object Start : VideoCaptureEvent()
        class Finalize(val uri: Uri?) : VideoCaptureEvent()
        class Status(val error: CameraException) : VideoCaptureEvent()
    }
}
