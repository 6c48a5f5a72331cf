/*
 * Turns CameraX video record events into camera events on a state flow and completes the deferred
 * that the recording coroutine awaits. A start event publishes RecordingStarted. A finalize event
 * ends the recording as failed, canceled or done. Any other event is only logged.
 */
package com.quarinex.scanner.camera

import android.net.Uri
import androidx.camera.video.VideoRecordEvent
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Accepts encoder events for the current recording.
 */
internal object RecordingEventHandler {
    fun handleRecordEvent(
        cameraEventFlow: MutableStateFlow<CameraEvent>,
        canceledByUser: AtomicBoolean,
        destinationFile: File,
        startRecording: CompletableDeferred<Uri?>,
        recordEvent: VideoRecordEvent,
    ) {
        when (recordEvent) {
            is VideoRecordEvent.Start -> {
                Logger.debug(cameraTag(), "Sending camera event capture started")
                cameraEventFlow.value = RecordingStarted
            }

            is VideoRecordEvent.Finalize -> {
                // On error the deferred fails, so its awaiting caller gets the exception instead
                // of a uri, and the return skips both the cancel and done branches.
                val errorException = recordEvent.cameraErrorOf()
                if (errorException != null) {
                    cameraEventFlow.value = RecordingFailed(errorException)
                    startRecording.completeExceptionally(errorException)
                    return
                }

                val capturedFile = recordEvent.outputResults.outputUri
                // Cancellation comes from the shared flag, not from the event. A canceled
                // recording deletes its file and completes the deferred with null rather than the
                // uri.
                if (canceledByUser.get()) {
                    Logger.debug(cameraTag(), "Sending camera event Canceled")
                    cameraEventFlow.value = RecordingCanceled
                    try {
                        destinationFile.delete()
                    } catch (e: Exception) {
                        Logger.error(cameraTag(), "Cannot delete canceled video recording at ${destinationFile.absolutePath}", e)
                    }
                    startRecording.complete(null)
                } else {
                    Logger.debug(cameraTag(), "Sending camera event Done for $capturedFile")
                    cameraEventFlow.value = RecordingDone(capturedFile)
                    startRecording.complete(capturedFile)
                }
            }

            else -> {
                Logger.warn(cameraTag(), "Unexpected VideoRecordEvent $recordEvent")
            }
        }
    }
}
