/*
 * Reads a pending status from the camera's bound state while holding the lifecycle mutex and
 * applies it. If applying the status set the rebind flag, it then rebinds the camera to its
 * current lifecycle state on the main thread. Returns null when the state is not bound or has no
 * status, and Unit otherwise.
 */
package com.quarinex.scanner.camera

import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Checks the camera state under the lifecycle lock and rebinds the camera if that was requested.
 */
internal suspend fun CoroutineScope.cameraRebind(camera: Camera): Unit? {
    val lifecycleMutex = camera.lifecycleMutex
    val shouldRebind = Ref.BooleanRef()
    lifecycleMutex.lock(owner = null)
    var rebindPass = camera
    val result = try {
        val applyStatus: suspend (CameraStatus) -> Unit = { status ->
            rebindPass.applyStatus(status, shouldRebind)
        }
        val currentState = rebindPass.cameraState
        val status = (currentState as? BoundCameraState)?.pollStatus()
        if (status == null) {
            null
        } else {
            applyStatus(status)
            Unit
        }
    } finally {
        lifecycleMutex.unlock(owner = null)
    }

    // The flag stays false unless applyStatus ran, and the rebind happens after unlocking, so the
    // mutex is never held across the main-thread switch.
    if (!shouldRebind.element) return result

    val currentStateBuild = rebindPass.cameraState
    Logger.debug(cameraTag(), "Rebind to lifecycle state $currentStateBuild")
    // NonCancellable lets the rebind finish even if the calling coroutine is cancelled meanwhile.
    withContext(Dispatchers.Main + NonCancellable) {
        rebindPass.rebindToLifecycle(currentStateBuild)
    }
    return result
}
