/*
 * Drives one CameraX camera for the scanner's main activity: binding a preview, switching between
 * photo and video use cases, taking photos and timed videos, and passing results out as events.
 * All camera state sits in one field guarded by a mutex and is changed through updateState, which
 * rebinds the new controller to the activity lifecycle on the main thread after the lock is
 * released. A call has to bind a controller first (ensureCameraBound, reached through the mode
 * setup methods) before a capture can begin. A capture moves the state into recording and always
 * moves it back to preview when it ends. Photos are saved to MediaStore and then handed to the
 * activity as history entries.
 */
package com.quarinex.scanner.camera

import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraUnavailableException
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.InitializationException
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.camera.view.video.AudioConfig
import androidx.lifecycle.lifecycleScope
import com.quarinex.scanner.activities.MainActivity
import com.quarinex.scanner.utils.FileHandler
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.logTag
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Job
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import media.ImageInput
import media.InputImageOrVideo
import media.InputSource
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Holds a single camera session for the given activity; the activity's lifecycle owns each bound
 * controller.
 */
class Camera(
    private val activity: MainActivity
) {

    /**
     * Events go to any collectors; with one extra buffer slot, tryEmit drops an event when the
     * slot is still full, so callers that must not lose an event use emit.
     */
    private val events = MutableSharedFlow<CameraEvent>(extraBufferCapacity = 1)
    /**
     * One background thread shared by image capture I/O, image analysis, the video event callback
     * and photo callbacks, so these callbacks never run at the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Capturing is the state with no bound controller; the first capture or mode setup replaces it
     * with a Preview built by initializePreview.
     */
    private var state: CameraState.CameraState = CameraState.Capturing(CameraState.PreviewState.Automatic)
    /**
     * Guards every read-modify-write of state; updateState, changeState, setPreviewView and
     * setCameraSelector take it.
     */
    private val stateMutex = Mutex()
    private val isRecording = state is CameraState.Recording
    private val isRecordingActive =
        state is CameraState.Recording && (state as CameraState.Recording).controller.isRecording
    private val isRecordingJobActive =
        state is CameraState.Recording && (state as CameraState.Recording).job.isActive
    /**
     * Remembered so a selection made while unbound can still be read back through
     * getCameraSelector.
     */
    private var cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var previewView: PreviewView? = null
    /**
     * Kept apart from the controller so each newly built controller starts with the last chosen
     * flash mode.
     */
    private var flashMode = CameraFlashMode.Off

    /**
     * Follows the cause chain for at most 20 levels, so a cyclic or very deep chain still ends
     * with false.
     */
    private fun Throwable.isOperationCanceled(): Boolean {
        var cause: Throwable? = this
        var depth = 0
        while (cause != null && depth < 20) {
            if (cause is CameraControl.OperationCanceledException) {
                return true
            }
            cause = cause.cause
            depth++
        }
        return false
    }

    /**
     * Builds a recording task that does nothing until startRecording; the task then records one
     * silent video into MediaStore and its result is the video's uri.
     */
    private suspend fun createVideoRecordingTask(controller: CameraController): VideoRecordingTask {
        val started = AtomicBoolean(false)
        val lastEvent = MutableStateFlow<CameraEvent.VideoCaptureEvent?>(null)
        var recording: Recording? = null
        // Suspends until CameraX finalizes the recording; the Recording handle is kept in
        // recording so stopRecording can end it.
        val record: suspend () -> Uri? = {
            coroutineScope {
                val finalized = CompletableDeferred<Uri?>()
                recording = controller.startRecording(
                    MediaStoreOutputOptions.Builder(
                        activity.contentResolver,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    ).build(),
                    AudioConfig.AUDIO_DISABLED,
                    executor
                ) { event ->
                    if (event is VideoRecordEvent.Start) {
                        lastEvent.value = CameraEvent.VideoCaptureEvent.Start
                    }
                    if (event is VideoRecordEvent.Finalize) {
                        lastEvent.value = CameraEvent.VideoCaptureEvent.Finalize(event.outputResults.outputUri)
                        val cause = event.cause
                        // A finalize that was only cancelled (for example because the camera was
                        // unbound) still counts as success and returns the uri; any other error
                        // fails the recording.
                        if (event.hasError() && cause != null && !cause.isOperationCanceled()) {
                            finalized.completeExceptionally(cause)
                        } else {
                            finalized.complete(event.outputResults.outputUri)
                        }
                    }
                }
                finalized.await()
            }
        }
        return object : VideoRecordingTask {
            /**
             * Stores the outcome of record, failure included, so await rethrows the recording
             * error to every caller.
             */
            private val result = CompletableDeferred<Uri?>()

            override suspend fun await(): Uri? = result.await()

            /**
             * A state flow keeps only the latest event, so a slow collector may miss Start if
             * Finalize follows quickly; the initial null is never emitted.
             */
            override val recordingEvents: Flow<CameraEvent.VideoCaptureEvent> = lastEvent.filterNotNull()

            /**
             * Polls every 10 ms; it also returns when the result completes without a recording, so
             * a failed start cannot make it wait forever.
             */
            override suspend fun awaitRecordingStarted() {
                while (recording == null && !result.isCompleted) {
                    delay(10)
                }
            }

            override fun startRecording(scope: CoroutineScope) {
                // Only the first call starts a recording; later calls do nothing.
                if (started.compareAndSet(false, true)) {
                    // Undispatched, record runs at once up to its first suspension, so recording
                    // is already set when startRecording returns unless the start threw.
                    scope.launch(start = CoroutineStart.UNDISPATCHED) {
                        result.completeWith(runCatching { record() })
                    }
                }
            }

            override fun stopRecording() {
                // Does nothing if the recording never started.
                recording?.stop()
            }
        }
    }

    /**
     * Turns the torch on or off and waits for the camera's answer; a request cancelled because the
     * camera went inactive is logged rather than thrown.
     */
    private suspend fun setTorchEnabled(controller: CameraController, enabled: Boolean) {
        try {
            controller.enableTorch(enabled).await()
        } catch (error: CameraControl.OperationCanceledException) {
            Logger.critical(
                logTag(),
                "Skipping torch ${if (enabled) "on" else "off"} because the camera is no longer active: $error"
            )
        }
    }

    /**
     * True only for the Start, Finalize and Status subtypes.
     */
    private fun CameraEvent.VideoCaptureEvent.isVideoCaptureEvent(): Boolean {
        return this is CameraEvent.VideoCaptureEvent.Start ||
            this is CameraEvent.VideoCaptureEvent.Finalize ||
            this is CameraEvent.VideoCaptureEvent.Status
    }

    /**
     * Runs [block] while holding the state lock. The state setter handed to [block] marks a rebind
     * when the bound controller changes; the rebind then happens on the main thread after unlocking.
     */
    private suspend inline fun <T> updateState(
        block: (CameraState.CameraState, suspend (CameraState.CameraState) -> Unit) -> T
    ): T {
        var rebindNeeded = false
        val result = stateMutex.withLock {
            // The controller is compared by identity against the state before it is replaced, so a
            // new state holding the same controller causes no rebind.
            block(state) { newState ->
                if (newState.controller !== state.controller) {
                    rebindNeeded = true
                }
                state = newState
            }
        }
        // Rebinding runs after the mutex is released, so bindPreview never holds the lock while it
        // touches the main thread.
        if (rebindNeeded) {
            val newState = state
            Logger.critical(logTag(), "Rebind to lifecycle state $newState")
            // NonCancellable makes sure a caller cancelled at this point still leaves the new
            // controller bound to the lifecycle; a state without a LifecycleCameraController, such
            // as Capturing, binds nothing.
            withContext(Dispatchers.Main + NonCancellable) {
                (newState.controller as? LifecycleCameraController)?.let { bindPreview(it) }
            }
        }
        return result
    }

    /**
     * Returns the bound preview, building and binding one if there is none; during a recording it
     * throws CannotChangeDuringCapturing, which the capture methods turn into a null result.
     */
    private suspend fun ensureCameraBound(): CameraState.Preview {
        return updateState { currentState, setState ->
            when (currentState) {
                is CameraState.Preview -> currentState
                is CameraState.Capturing -> {
                    val preview = initializePreview()
                    setState(preview)
                    preview
                }
                is CameraState.Recording -> throw CameraException.CannotChangeDuringCapturing("Going into capturing mode not possible")
            }
        }
    }

    /**
     * Runs on the main thread because CameraController must be configured there.
     */
    private suspend fun configurePhotoMode(): CameraState.Preview = withContext(Dispatchers.Main) {
        val preview = ensureCameraBound()
        val controller = preview.controller
        controller.setEnabledUseCases(CameraController.IMAGE_CAPTURE)
        controller.imageCaptureMode = ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY
        // The camera info comes from the controller just bound, so zero shutter lag is chosen only
        // when that camera supports it; otherwise the mode stays on minimize latency.
        val info = getCurrentCameraInfo()
        controller.imageCaptureMode = if (info != null && info.isZslSupported) {
            ImageCapture.CAPTURE_MODE_ZERO_SHUTTER_LAG
        } else {
            ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY
        }
        preview
    }

    /**
     * Enables video only; the quality list is tried in order, so HD is preferred and the lowest
     * quality is the last fallback.
     */
    private suspend fun configureVideoMode(): CameraState.Preview = withContext(Dispatchers.Main) {
        val preview = ensureCameraBound()
        val controller = preview.controller
        try {
            controller.setEnabledUseCases(CameraController.VIDEO_CAPTURE)
            controller.videoCaptureQualitySelector =
                QualitySelector.fromOrderedList(
                    listOf(
                        Quality.HD,
                        Quality.FHD,
                        Quality.SD,
                        Quality.LOWEST
                    )
                )
        } catch (error: RuntimeException) {
            // Only the state and argument errors thrown when a use case is unsupported count as
            // "unsupported"; any other runtime error goes up unchanged.
            if (error !is IllegalStateException && error !is IllegalArgumentException) {
                throw error
            }

            // Switches back to photo capture so the camera stays usable, then reports the video
            // failure.
            try {
                controller.setEnabledUseCases(CameraController.IMAGE_CAPTURE)
            } catch (restoreError: RuntimeException) {
                Logger.verbose(
                    logTag(),
                    "Could not restore the photo capturing mode: $restoreError"
                )
            }
            throw CameraException.VideoCaptureUnsupported(error)
        }
        Logger.debug(logTag(), "Video capture enabled: ${controller.isVideoCaptureEnabled}")
        preview
    }

    /**
     * Takes one in-memory picture and resumes with the ImageProxy, or with the capture exception;
     * the callback runs on executor.
     */
    private suspend fun awaitCameraStateListener(controller: CameraController): ImageProxy =
        suspendCoroutine { continuation ->
            controller.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    continuation.resume(image)
                }

                override fun onError(exception: ImageCaptureException) {
                    continuation.resumeWithException(exception)
                }
            })
        }

    /**
     * Creates a new controller, waits for it to initialize, applies executor and flash, and binds
     * it; any failure comes out as CameraInitializationFailed.
     */
    private suspend fun initializePreview(): CameraState.Preview {
        Logger.info("AAAA", "toPreviewState")

        val controller = LifecycleCameraController(activity)
        controller.setEnabledUseCases(CameraController.IMAGE_CAPTURE)

        try {
            // Waits on the controller's initialization future; a failure to initialize or a camera
            // that cannot be used is wrapped as CameraInitializationFailed.
            controller.initializationFuture.await()
        } catch (error: InitializationException) {
            throw CameraException.CameraInitializationFailed(error)
        } catch (error: CameraUnavailableException) {
            throw CameraException.CameraInitializationFailed(error)
        }

        // Configure the camera controller
        controller.imageCaptureIoExecutor = executor
        controller.imageAnalysisBackgroundExecutor = executor
        // Applies the stored flash mode to the new controller.
        controller.imageCaptureFlashMode = flashMode.imageCaptureFlashMode

        try {
            bindPreview(controller)
        } catch (error: CancellationException) {
            throw error
        } catch (error: RuntimeException) {
            throw CameraException.CameraInitializationFailed(error)
        }
        return CameraState.Preview(controller)
    }

    /**
     * Unbinds first so binding the same controller twice does not fail, then ties it to the
     * activity's lifecycle and shows it in the current view, if there is one.
     */
    private fun bindPreview(controller: LifecycleCameraController) {
        controller.unbind()

        controller.bindToLifecycle(activity)

        previewView?.setController(controller)
    }

    /**
     * Null while no controller is bound.
     */
    private fun getCurrentCameraInfo(): CameraInfo? {
        val cameraController = state.controller
        return cameraController?.cameraInfo
    }

    // --- Public Actions ---

    suspend fun startCameraConfiguration() {
        configurePhotoMode()
    }

    /**
     * Records for duration milliseconds and returns the video uri, or null if the camera is busy,
     * the state changed meanwhile, or the recording was cancelled.
     */
    suspend fun takeVideo(duration: Long): Uri? = coroutineScope {
        try {
            val preview = configureVideoMode()
            val recordingTask = createVideoRecordingTask(preview.controller)

            // Starts only if the state is still the preview that was just set up; another call may
            // have changed it while the lock was free.
            val recordingJob = updateState { currentState, setState ->
                if (preview != currentState) {
                    null
                } else {
                    // The state's job waits for the recording result, so rebind can cancel it.
                    val job = async { recordingTask.await() }
                    setState(preview.startCapturing(job, true))
                    job
                }
            } ?: return@coroutineScope null

            // Cancelled in the finally block below: the forwarding never ends by itself, and this
            // scope returns only once all its children have ended.
            val forwarding = recordingTask.recordingEvents.onEach { videoCaptureEvent ->
                events.emit(videoCaptureEvent)
            }.launchIn(this)
            // Stops the recording once duration has passed; a recording that has already finished
            // ignores the stop.
            launch {
                delay(duration)
                recordingTask.stopRecording()
            }

            try {
                recordingTask.startRecording(this)
                recordingJob?.await()
            } catch (error: CancellationException) {
                Logger.info(logTag(), "User canceled the recording")
                recordingTask.stopRecording()
                withContext(NonCancellable) {
                    runCatching { recordingTask.await() }
                }
                null
            } finally {
                forwarding.cancel()
                withContext(NonCancellable) {
                    // Whatever the outcome, a remaining recording state goes back to preview on
                    // the same controller.
                    updateState { currentState, setState ->
                        if (currentState is CameraState.Recording) {
                            setState(CameraState.Preview(currentState.controller))
                        }
                    }
                }
            }
        } catch (error: CameraException.CannotChangeDuringCapturing) {
            null
        }
    }

    /**
     * Takes one photo, emits it as PhotoTaken and returns it; returns null when the camera is busy
     * or the state changed during setup.
     */
    suspend fun takePhoto(): CameraEvent.PhotoTaken? = coroutineScope {
        var photoJob: Deferred<LazyBitmap>? = null
        try {
            val preview = configurePhotoMode()

            photoJob = updateState { currentState, setState ->
                if (preview != currentState) {
                    null
                } else {
                    // The ImageProxy is handed to LazyBitmap inside the job.
                    val job = async { LazyBitmap(awaitCameraStateListener(preview.controller)) }
                    setState(preview.startCapturing(job, false))
                    job
                }
            }

            val bitmap = photoJob?.await() ?: return@coroutineScope null
            val photoEvent = CameraEvent.PhotoTaken(bitmap)
            // tryEmit does not suspend, so a full buffer drops the event; the photo is still
            // returned.
            events.tryEmit(photoEvent)
            photoEvent
        } catch (error: CameraException.CannotChangeDuringCapturing) {
            null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Failures that are not camera exceptions are wrapped as PhotoTakingException,
            // reported as a Status event and rethrown.
            val cameraError = error as? CameraException ?: CameraException.PhotoTakingException(error)
            events.tryEmit(CameraEvent.VideoCaptureEvent.Status(cameraError))
            throw cameraError
        } finally {
            withContext(NonCancellable) {
                updateState { currentState, setState ->
                    if (currentState is CameraState.Recording && currentState.job === photoJob) {
                        setState(CameraState.Preview(currentState.controller))
                    }
                }
            }
        }
    }

    /**
     * Changes the preview mode in place; no event is sent when the mode is unchanged.
     */
    suspend fun changeState(newState: CameraState.PreviewState) {
        stateMutex.withLock {
            if (state.mode == newState) return
            state.mode = newState
        }
        events.tryEmit(CameraEvent.StateChanged(newState))
    }

    suspend fun switchToVideoMode() {
        configureVideoMode()
    }

    private interface VideoRecordingTask {

        suspend fun await(): Uri?

        val recordingEvents: Flow<CameraEvent.VideoCaptureEvent>

        suspend fun awaitRecordingStarted()

        fun startRecording(scope: CoroutineScope)

        fun stopRecording()
    }

    /**
     * Fails during a recording; with no bound controller the view is only stored and bindPreview
     * attaches it later.
     */
    suspend fun setPreviewView(view: PreviewView?) {
        stateMutex.withLock {
            when (state) {
                is CameraState.Recording -> throw CameraException.CannotChangeDuringCapturing("Change Selector not possible")
                is CameraState.Preview -> {
                    // The old view is detached first so two views never share one controller.
                    previewView?.controller = null
                    previewView = view
                    view?.controller = state.controller
                }

                is CameraState.Capturing -> {
                    previewView = view
                }
            }
        }
    }

    /**
     * Fails during a recording; while unbound the selector is only stored.
     */
    suspend fun setCameraSelector(selector: CameraSelector) {
        stateMutex.withLock {
            val currentState = state
            when (currentState) {
                is CameraState.Recording -> throw CameraException.CannotChangeDuringCapturing("Change Selector not possible")
                is CameraState.Preview -> {
                    cameraSelector = selector
                    currentState.controller.cameraSelector = cameraSelector
                }

                is CameraState.Capturing -> {
                    cameraSelector = selector
                }
            }
        }
    }

    /**
     * Drops the current controller and goes back to the unbound state, keeping the mode; the next
     * mode setup or capture builds a new controller.
     */
    suspend fun rebind() {
        updateState { currentState, setState ->
            val newState = when (currentState) {
                is CameraState.Recording -> {
                    // Cancelling the job ends the awaiting capture; unbinding releases the camera.
                    currentState.job.cancel()
                    currentState.controller.unbind()
                    CameraState.Capturing(currentState.mode)
                }

                is CameraState.Preview -> {
                    currentState.close()
                    CameraState.Capturing(currentState.mode)
                }

                is CameraState.Capturing -> currentState
            }
            setState(newState)
        }
    }

    /**
     * Null while no controller is bound.
     */
    fun hasFlashUnit(): Boolean? {
        return getCurrentCameraInfo()?.hasFlashUnit()
    }

    fun getEvents(): SharedFlow<CameraEvent> = events.asSharedFlow()

    /**
     * The mode is read on the main thread.
     */
    suspend fun getActiveController(): CameraState.PreviewState =
        withContext(Dispatchers.Main) { state.mode }

    /**
     * True whenever a controller is bound, that is in preview or recording.
     */
    fun isActive(): Boolean {
        return state is CameraState.Preview || state is CameraState.Recording
    }

    fun getCameraSelector() = cameraSelector

    /** The flash for photos, set on the bound camera and on each camera bound later. */
    fun setFlashMode(mode: CameraFlashMode) {
        flashMode = mode
        // With no bound controller only the stored mode changes.
        state.controller?.imageCaptureFlashMode = mode.imageCaptureFlashMode
    }

    /** Focuses and meters the bound camera on the point ([x], [y]) of the preview view. */
    suspend fun focusAt(x: Float, y: Float) {
        // Without a view there is no point mapping, so nothing happens.
        val view = previewView ?: return
        // The controller is read on the main thread; without a bound camera nothing happens.
        val control = withContext(Dispatchers.Main) { state.controller?.cameraControl } ?: return
        val action = FocusMeteringAction.Builder(view.meteringPointFactory.createPoint(x, y)).build()
        try {
            control.startFocusAndMetering(action).await()
        } catch (error: CameraControl.OperationCanceledException) {
            Logger.info(logTag(), "Focusing was overtaken by another camera operation: $error")
        }
    }

    /**
     * Takes a photo and returns the job that saves it as a camera image (MediaStore). Once saved,
     * and once [captureFinished] tells that the capture animation has ended, the image is handed to
     * the activity as a new scan; that hand-over is not part of the returned job, so waiting for the
     * job never waits for the animation.
     */
    suspend fun takePicture(captureFinished: Deferred<Unit>): Job {
        // If no photo was taken, an already completed job is returned, so callers can always join.
        val photo = takePhoto() ?: return Job().apply { complete() }
        val scope = activity.lifecycleScope
        // Saving runs on the IO dispatcher in the activity's scope; an IOException is logged and
        // yields null, so the job never fails from I/O errors.
        val saving = scope.async(Dispatchers.IO) {
            try {
                savePhoto(photo)
            } catch (error: IOException) {
                Logger.error(logTag(), "The photo could not be saved: $error", error)
                null
            }
        }
        scope.launch {
            // A failed save creates no history entry.
            val uri = saving.await() ?: return@launch
            captureFinished.await()
            activity.createHistoryEntry(arrayOf<InputImageOrVideo>(ImageInput(uri, InputSource.CAMERA)), true)
        }
        return saving
    }

    /** Writes the photo into a new camera image of MediaStore and returns its uri. */
    private fun savePhoto(photo: CameraEvent.PhotoTaken): Uri {
        val resolver = activity.contentResolver
        val values = ContentValues().apply {
            // The name carries the current time in milliseconds, for example scan_1000.jpg at 1000
            // ms.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "scan_${System.currentTimeMillis()}.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        }
        // A null insert result means MediaStore made no row; it is reported as an IOException.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("Could not create a camera image")
        val stream = resolver.openOutputStream(uri) ?: throw IOException("Could not open $uri")
        // The stream is closed even if writing the bitmap fails.
        stream.use { FileHandler.writeBitmap(photo.bitmap.bitmap, it) }
        return uri
    }
}
