package com.quarinex.scanner.camera

import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import kotlinx.coroutines.Job

/**
 * The states of [Camera]: no camera bound yet ([Capturing], the state a camera starts in and
 * returns to when released), a bound camera showing its preview ([Preview]), and a photo or video
 * being taken with it ([Recording]). Each state carries the [PreviewState] chosen for the preview.
 */
object CameraState {

    sealed class CameraState(var mode: PreviewState) {
        /** The bound camera controller; null while none is bound. */
        abstract val controller: CameraController?
    }

    class Capturing(mode: PreviewState) : CameraState(mode) {
        override val controller: CameraController? get() = null
    }

    class Preview(
        override val controller: LifecycleCameraController,
        mode: PreviewState = PreviewState.Automatic,
    ) : CameraState(mode) {

        /** The state while [job] takes a photo or, with [isVideo], records a video. */
        fun startCapturing(job: Job, isVideo: Boolean) = Recording(controller, job, mode, isVideo)

        /** Releases the camera. */
        fun close() = controller.unbind()
    }

    class Recording(
        override val controller: LifecycleCameraController,
        val job: Job,
        mode: PreviewState,
        val isVideo: Boolean = false,
    ) : CameraState(mode)

    sealed class PreviewState {
        /** The camera's own exposure and focus. */
        object Automatic : PreviewState()
    }
}
