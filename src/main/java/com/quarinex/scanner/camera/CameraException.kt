package com.quarinex.scanner.camera

/** Why the camera could not do what it was asked. */
sealed class CameraException(message: String?, cause: Throwable?) : Exception(message, cause) {

    /** The camera is taking a photo or recording, and the change has to wait until it is done. */
    class CannotChangeDuringCapturing(message: String) : CameraException(message, null)

    /** This camera cannot record videos. */
    class VideoCaptureUnsupported(cause: Throwable) :
        CameraException("The camera does not support video capture: $cause", cause)

    /** There is no usable camera, or it could not be set up. */
    class CameraInitializationFailed(cause: Throwable) :
        CameraException("The camera could not be initialized: $cause", cause)

    class PhotoTakingException(cause: Throwable) : CameraException("The photo could not be taken: $cause", cause)
}
