/*
 * Starts a CameraX video recording into a newly created file named by the current time, enabling
 * the torch first when flash mode is On. It then suspends until the event handler completes a
 * deferred with the file uri, or with null when canceled. The Recording handle is stored in the
 * caller's reference, and the shared cancel flag links this coroutine's failure or cancellation to
 * how the finalize event is reported. Cleanup in finally runs on every exit.
 */
package com.quarinex.scanner.camera

import android.net.Uri
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recording
import androidx.camera.view.CameraController
import androidx.camera.view.video.AudioConfig
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Records a video into a new file and returns its uri, or null if the recording was canceled or failed.
 */
internal suspend fun CoroutineScope.recordingStart(
    camera: Camera,
    cameraController: CameraController,
    canceledByUser: AtomicBoolean,
    recording: Ref.ObjectRef<Recording?>,
    cameraEventFlow: MutableStateFlow<CameraEvent>,
): Uri? {
    val appContext = MainApp.getInstance()

    // Locale.US keeps the formatted digits and separators the same regardless of the device
    // locale.
    val name = SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.US)
        .format(System.currentTimeMillis())

    val fileAccess = FileManager.createFileAccess(3, name)
    val capturedVideoFile = fileAccess.file

    val outputOptions = FileOutputOptions.Builder(
        capturedVideoFile,
    )
        .build()

    if (camera.flashMode() == FlashMode.On) {
        if (cameraController.cameraInfo?.g() == true) {
            camera.setTorchEnabled(cameraController, true)
        }
    }

    val startRecording = async {
        val recordingResult = CompletableDeferred<Uri?>()
        recording.element = cameraController.startRecording(
            outputOptions,
            AudioConfig.AUDIO_DISABLED,
            camera.executor,
        ) { recordEvent ->
            RecordingEventHandler.handleRecordEvent(
                cameraEventFlow = cameraEventFlow,
                canceledByUser = canceledByUser,
                destinationFile = capturedVideoFile,
                startRecording = recordingResult,
                recordEvent = recordEvent,
            )
        }
        // The async body returns only after the handler completes this deferred on a finalize
        // event, or throws if that finalize carried an error.
        recordingResult.await()
    }

    try {
        return startRecording.await()
    } catch (e: CancellationException) {
        // Setting the flag before rethrowing makes the later finalize event report
        // RecordingCanceled and delete the file.
        canceledByUser.set(true)
        throw e
    } catch (e: Exception) {
        // Other failures are logged and swallowed, so execution falls through to return null.
        canceledByUser.set(true)
        Logger.error(cameraTag(), "Camera runtime exception.", e)
    } finally {
        recording.element?.n()
        // NonCancellable lets the reset complete even while this coroutine is being cancelled.
        withContext(NonCancellable) {
            camera.resetAfterRecording(cameraController)
        }
    }
    return null
}
