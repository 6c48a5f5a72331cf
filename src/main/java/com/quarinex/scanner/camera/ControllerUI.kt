package com.quarinex.scanner.camera

/** A camera screen's controller, following the lifecycle of the activity that shows it. */
interface ControllerUI {
    fun onPause()
    fun onResume()
    fun onDestroy()

    /** Stops the camera and everything the controller runs; the controller is not used afterwards. */
    fun cancel()

    fun getInstance(): ControllerUI
}
