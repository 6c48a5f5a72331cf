package com.quarinex.scanner.camera

/** The camera implementations a controller can be built on; [tag] names it in the logs. */
enum class CameraControllerType(val tag: String) {
    CAMERA_X("CameraX")
}
