/*
 * Runs the scanner's camera screen. It inflates a preview layout and a controls layout, turns taps
 * on the preview into focus requests with an animated indicator, and passes button actions on to
 * the Camera object. Preview binding runs inside repeatOnLifecycle, so every resume configures the
 * camera again and starts a collector that re-emits camera events into the shared flow exposed as
 * states. Photo and video captures run as coroutines in scope, and captureJob tracks the running
 * one. Observable properties mirror the video mode and flash state into the views, and AppSettings
 * stores the user's choices.
 */
package com.quarinex.scanner.camera

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.net.Uri
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.MainActivity
import com.quarinex.scanner.gui.Notifications
import com.quarinex.scanner.gui.VideoModeSwitch
import com.quarinex.scanner.gui.pulseAnimator
import com.quarinex.scanner.gui.rotate
import com.quarinex.scanner.utils.Logger
import config.AppConstants
import app.notification.AppSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.awaitCancellation
import media.InputImageOrVideo
import media.InputSource
import media.VideoInput
import kotlin.properties.Delegates

@SuppressLint("ClickableViewAccessibility")
internal class CameraController(val activity: MainActivity) : ControllerUI {

    /**
     * Receives the controls layout built by inflateBottomOverlay; overlayContainer receives the
     * preview layout built by inflateTopOverlay.
     */
    private val topContainer = activity.findViewById<ViewGroup>(R.id.container_top)
    private val overlayContainer = activity.findViewById<ViewGroup>(R.id.container_overlays)

    val camera: Camera by lazy { Camera(activity) }

    /**
     * Each control below is looked up in bottomLayout on first use, which inflates and attaches
     * the controls layout if that hasn't happened yet.
     */
    private val flashButton by lazy { bottomLayout.findViewById<ImageButton>(R.id.button_flash) }

    private val sideButtonFrame by lazy { bottomLayout.findViewById<FrameLayout>(R.id.frame_side_button) }

    private val btnCapture by lazy { bottomLayout.findViewById<FrameLayout>(R.id.frame_capture_button) }

    private val shutterIcon by lazy { bottomLayout.findViewById<AppCompatImageView>(R.id.shutter_icon) }

    private val flashIcon by lazy { bottomLayout.findViewById<AppCompatImageView>(R.id.flash_icon) }

    private val videoModeSwitch by lazy { bottomLayout.findViewById<VideoModeSwitch>(R.id.switch_video_mode) }

    private val backButton by lazy { bottomLayout.findViewById<ImageButton>(R.id.button_back) }

    private val layoutInflater =
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The context carries the lifecycle scope's Job, so coroutines launched here are cancelled
     * together with the activity's lifecycle.
     */
    private val scope = CoroutineScope(activity.lifecycleScope.coroutineContext)

    /**
     * Serialises switchVideoMode, so two mode toggles cannot reconfigure the camera at the same
     * time.
     */
    private var mutex = Mutex()

    /**
     * Creates the focus indicator view and plays its animation at tapped points.
     */
    private var previewHolder: PreviewHolder = PreviewHolder()

    private val bottomLayout by lazy { inflateBottomOverlay() }
    /**
     * First read through captureFrame in init, after the containers were cleared, so the layout it
     * adds is not removed again.
     */
    private val topLayout by lazy { inflateTopOverlay() }

    /**
     * Null until init restores the saved value; null and false both count as photo mode. Every
     * assignment disables the flash button in video mode and syncs the switch, which inflates the
     * controls layout on first use.
     */
    var videoModeActive: Boolean? by Delegates.observable<Boolean?>(null) { _, _, newValue ->
        flashButton.isEnabled = newValue != true
        videoModeSwitch.isChecked = newValue == true
    }
        private set

    /**
     * Only non-null assignments reach the camera and the button icon; assigning null changes
     * nothing.
     */
    var flashMode: CameraFlashMode? by Delegates.observable<CameraFlashMode?>(null) { _, _, newValue ->
        if (newValue != null) {
            camera.setFlashMode(newValue)
            flashButton.setImageResource(newValue.iconRes)
        }
    }

    /**
     * No replay and one buffered value: with no subscriber an emitted event is dropped, and with a
     * slow subscriber emit suspends once the buffer is full.
     */
    private val stateFlow = MutableSharedFlow<Any>(0, 1)

    /**
     * Pulses the shutter icon while recording; showRecordingUi sets it and hideRecordingUi cancels
     * and clears it.
     */
    private var animator: ObjectAnimator? = null

    /**
     * The running photo or video capture. onPause, cancel, setRecording(false) and the start of
     * captureMedia cancel it.
     */
    var captureJob: Job? = null
        private set

    /**
     * A new tap cancels the previous indicator animation, so only one plays at a time.
     */
    private var focusIndicatorJob: Job? = null

    /**
     * Set by the first startPreview() call and used to stop later calls from starting a second
     * resume loop.
     */
    private var lifecycleJob: Job? = null

    init {
        // Clears both containers first, so the lazily inflated layouts end up as their only
        // children.
        overlayContainer.removeAllViews()
        topContainer.removeAllViews()

        // The observer runs at once and brings the switch and the flash button in line with the
        // saved mode.
        videoModeActive = AppSettings.getInstance().videoModeActive

        // the focus indicator lives inside the capture frame
        val container = captureFrame
        // Reading captureFrame has inflated the top layout, so the overlay can be found now.
        hideCameraOverlayIfUnneeded()
        // The focus indicator is added to the capture frame so that it draws over the preview.
        val focusView = previewHolder.createView(container.context, container)
        container.addView(focusView)

        // Shared by all events of this listener, so a new single-finger touch can cancel the focus
        // request of the previous one.
        var touchJob: Job? = null
        previewView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Only a single-finger press focuses. When a second finger lands, for example
                    // at the start of a pinch, ACTION_POINTER_DOWN cancels the pending focus and
                    // hides the indicator.
                    if (event.pointerCount == 1) {
                        touchJob?.cancel()
                        touchJob = scope.launch {
                            focusIndicatorJob?.cancel()
                            // Launched as a child of touchJob, so cancelling the touch also stops
                            // the indicator; focusAt runs while the animation plays.
                            focusIndicatorJob = launch {
                                previewHolder.animateFocus(focusView, container, event.x, event.y)
                            }
                            camera.focusAt(event.x, event.y)
                        }
                    }
                    // Returns true even for multi-pointer downs, so the view keeps receiving the
                    // rest of the gesture.
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // Reports the tap as a click when the finger lifts, because the touch listener
                    // consumes the events.
                    previewView.performClick()
                    true
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    touchJob?.cancel()
                    previewHolder.hide()
                    true
                }
                else -> false
            }
        }

        if (!isBackButtonEnabled()) {
            backButton?.visibility = View.GONE
        }
        backButton?.setOnClickListener { activity.onBackPressed() }
    }

    /**
     * Shows the camera, once the camera permission is granted: from now on the camera is bound on
     * every resume of the activity. A camera that cannot be set up shows the retry panel.
     */
    fun startPreview() {
        // Hides both panels on every call, including calls that return early because the loop is
        // already running.
        showNoPermissionState(false, false)
        if (lifecycleJob != null) return
        lifecycleJob = activity.lifecycleScope.launch {
            // The block runs each time the activity reaches RESUMED and is cancelled when it drops
            // below that state.
            activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                val events = try {
                    startPreview(savedCameraSelector())
                } catch (e: CameraException.CameraInitializationFailed) {
                    Logger.error(TAG, "The camera could not be started: $e", e)
                    showNoPermissionState(false, true)
                    // A failure ends only this resumed period; the next resume tries to start the
                    // camera again.
                    return@repeatOnLifecycle
                }
                // The events are collected while resumed only; each resume starts a new collector.
                try {
                    // Keeps the block suspended until the activity leaves RESUMED; the finally
                    // then stops the event collector so that collectors don't pile up across
                    // resumes.
                    awaitCancellation()
                } finally {
                    events.cancel()
                }
            }
        }
    }

    /**
     * Shows the panel asking for the camera permission ([noPermission]) or the one offering to
     * retry loading the camera ([loadingFailed]), or neither.
     */
    fun showNoPermissionState(noPermission: Boolean, loadingFailed: Boolean) {
        // A panel missing from the layout is skipped without error.
        activity.findViewById<View>(R.id.no_permission_panel)?.visibility = if (noPermission) View.VISIBLE else View.GONE
        activity.findViewById<View>(R.id.camera_failed_panel)?.visibility = if (loadingFailed) View.VISIBLE else View.GONE
    }

    /**
     * True only when video mode is on and a capture job is still active.
     */
    fun isRecording() = videoModeActive == true && isCaptureActive()

    /** Stops a running recording; true starts one in video mode. */
    fun setRecording(recording: Boolean) {
        // Passing false cancels any capture, photos included. Passing true calls capture() when no
        // recording runs, so in photo mode it takes a photo: with videoModeActive false,
        // isRecording() is false and capture() shoots a picture.
        if (!recording) captureJob?.cancel() else if (!isRecording()) capture()
    }

    /** Takes a photo or, in video mode, records a video; the activity's controls are enabled after. */
    fun capture() {
        // Only CameraException is caught. For videos captureMedia returns once the recording has
        // started, so the controls are enabled again while it is still recording.
        scope.launch {
            try {
                captureMedia()
            } catch (e: CameraException) {
                Logger.error(TAG, "Nothing was captured: $e", e)
            } finally {
                activity.enableControls()
            }
        }
    }

    /** Switches between the back and the front camera, and keeps the choice in the settings. */
    fun toggleCamera() {
        scope.launch {
            try {
                val settings = AppSettings.getInstance()
                // Flips the saved choice first; the selector is then read back from the settings
                // and applied.
                if (settings.isFrontCameraEnabled) settings.disableFrontCamera() else settings.enableFrontCamera()
                camera.setCameraSelector(savedCameraSelector())
                // Refreshes the flash button because the newly selected camera may have no flash
                // unit.
                updateFlashButton()
            } catch (e: CameraException.CannotChangeDuringCapturing) {
                Logger.warn(TAG, "Not switching the camera while capturing: $e")
            } finally {
                activity.enableControls()
            }
        }
    }

    /** Steps the flash setting from off to on to automatic and back to off. */
    fun toggleFlash() {
        val settings = AppSettings.getInstance()
        // The saved flash mode must be non-null, or the !! throws. The cycle is OFF to ON to AUTO
        // and back to OFF.
        settings.flashMode = when (settings.flashMode!!) {
            FlashMode.OFF -> FlashMode.ON
            FlashMode.ON -> FlashMode.AUTO
            FlashMode.AUTO -> FlashMode.OFF
        }
        // Applies the new mode at once unless video mode forces the flash off.
        updateFlashButton()
    }

    /** Switches between photo and video mode, and keeps the mode in the settings. */
    fun toggleVideoMode() {
        scope.launch {
            try {
                // Null counts as photo mode, so the first toggle goes to video.
                switchVideoMode(videoModeActive != true)
                // Reads videoModeActive after the switch, so the saved mode matches the real
                // result, including the fallback to photo mode when video is not supported.
                if (videoModeActive == true) AppSettings.getInstance().enableVideoMode() else AppSettings.getInstance().disableVideoMode()
                updateFlashButton()
            } catch (e: CameraException) {
                Logger.error(TAG, "The capture mode was not changed: $e", e)
            } finally {
                activity.enableControls()
            }
        }
    }

    private fun savedCameraSelector() =
        if (AppSettings.getInstance().isFrontCameraEnabled) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA

    /** The scanner is the app's start screen; it offers a way back only when opened on top of another one. */
    private fun isBackButtonEnabled() = !activity.isTaskRoot

    /** A finished recording becomes a new scan. */
    private fun onVideoRecorded(uri: Uri?) {
        // A null uri means no video arrived, and no entry is created.
        if (uri != null) activity.createHistoryEntry(arrayOf<InputImageOrVideo>(VideoInput(uri, InputSource.CAMERA)), true)
    }

    /**
     * The parent is passed so the layout parameters from the XML are resolved, but the view is
     * attached by addView rather than by the inflater.
     */
    private fun inflateTopOverlay(): ConstraintLayout =
        layoutInflater.inflate(
            R.layout.layout_camera_toptwo,
            overlayContainer,
            false
        ).let { it as ConstraintLayout }
            .also { overlayContainer.addView(it) }


    private fun inflateBottomOverlay(): ConstraintLayout =
        layoutInflater.inflate(
            R.layout.layout_camera_bottom,
            topContainer,
            false
        ).let { it as ConstraintLayout }
            .also { topContainer.addView(it) }

    /**
     * Checks if the camera overlay is needed at all and hides it if not.
     */
    fun hideCameraOverlayIfUnneeded() {
        // Searches overlayContainer, so the preview layout must already be inflated; if the
        // overlay is not found, nothing happens.
        this.overlayContainer.findViewById<CameraOverlay>(R.id.camera_detection_overlay)?.let { cameraOverlay ->
            if (AppConstants.get().supportsObjectDetection()) {
                // With object detection the grid hint overlay is not needed.
                cameraOverlay.visibility = View.GONE
                Logger.debug(TAG, "Hiding camera overlay, because there is no need for it" +
                        "anymore, as this flavor supports object detection.")
                return
            }

            // Both hint views sit inside this container and are handed to the overlay together
            // with it.
            val placeHolder = activity.findViewById<View>(R.id.media_capture_view_container)
            val textViewTitle = placeHolder.findViewById<View>(R.id.grid_overlay_hint)
            val layoutOptions = placeHolder.findViewById<View>(R.id.grid_overlay_options)

            // Before the drawing can be properly created, the actual dimensions of the media capture view must be known:
            placeHolder.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing the listener first makes setup run only once, on the first
                        // layout pass that knows real sizes.
                        placeHolder.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        cameraOverlay.setup(placeHolder, textViewTitle, layoutOptions)
                    }
                }
            )
        }
    }

    /**
     * Looked up again on each read; the first read of either property inflates the preview layout.
     */
    val previewView: PreviewView
        get() = topLayout.findViewById(R.id.preview_view)

    val captureFrame: FrameLayout
        get() = topLayout.findViewById(R.id.frame_capture)

    /**
     * A read-only view of stateFlow; subscribers see only events emitted after they subscribe.
     */
    val states: Flow<Any>
        get() = stateFlow.asSharedFlow()

    override fun onPause() {
        Logger.info(TAG, "Camera: pause.")
        // Stopping the capture here ends a running recording when the activity pauses; the preview
        // loop stops separately through repeatOnLifecycle.
        captureJob?.cancel()
    }

    override fun onResume() {}

    override fun onDestroy() {
        scope.launch {
            camera.rebind()
        }
    }

    override fun cancel() {
        // Keeps the camera reference in a local so the launched block uses the same instance.
        val cameraToStop = camera
        scope.launch {
            cameraToStop.rebind()
        }
        // Cancels the capture and the resume loop, then scope itself, so nothing new is started on
        // it afterwards.
        captureJob?.cancel()
        lifecycleJob?.cancel()
        scope.cancel()
    }

    override fun getInstance() = this

    /**
     * The selector and the preview view must be set before startCameraConfiguration; the flash
     * check runs afterwards so it queries the camera just configured. Returns the collector job
     * launched in scope, which the caller cancels.
     */
    suspend fun startPreview(cameraSelector: CameraSelector): Job = withContext(Dispatchers.Main) {
        camera.setCameraSelector(cameraSelector)
        camera.setPreviewView(previewView)
        camera.startCameraConfiguration()

        updateFlashButton()

        withContext(Dispatchers.Main) {
            // Clears recording UI that an interrupted recording may have left behind.
            hideRecordingUi()
        }

        camera.getEvents()
            .onEach { stateFlow.emit(it) }
            .launchIn(scope)
    }

    private fun hideRecordingUi() {
        // Every step also works when no recording UI is shown; it then changes nothing.
        shutterIcon?.visibility = View.GONE

        animator?.cancel()
        animator = null

        val indicator = activity.findViewById<View>(R.id.recording_indicator)
        indicator?.visibility = View.GONE
        indicator?.animation = null
    }

    private fun showRecordingUi() {
        // The pulse and the blink take their timing from resources; when the blink ends, its
        // listener hides the indicator.
        val duration = activity.resources.getInteger(R.integer.recording_pulse_duration_millis)
        animator = shutterIcon.pulseAnimator(duration)
        shutterIcon.visibility = View.VISIBLE

        val indicator = activity.findViewById<View>(R.id.recording_indicator)
        val animation = AnimationUtils.loadAnimation(activity, R.anim.recording_blink)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                indicator.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        indicator.visibility = View.VISIBLE
        animator?.start()
        indicator.startAnimation(animation)
    }

    suspend fun captureMedia() {
        // Cancels any earlier capture and waits for it to finish before this one starts.
        captureJob?.cancelAndJoin()

        // Null is treated as photo mode.
        when (videoModeActive) {
            false, null -> {
                camera.startCameraConfiguration()

                Logger.info(TAG, "taking a picture")

                val animationDuration =
                    activity.resources.getInteger(R.integer.flash_animation_duration_millis).toLong()

                var savingJob: Job? = null
                // Handed to takePicture and completed in the finally below on every path,
                // cancellation included.
                val captureFinished = CompletableDeferred<Unit>()
                // Failures of the capture job are logged, not propagated to the surrounding scope.
                val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                    Logger.error(TAG, "Error while taking a picture: $throwable", throwable)
                }
                captureJob = scope.launch(exceptionHandler) {
                    savingJob = camera.takePicture(captureFinished)
                }

                val button = btnCapture
                val properties = listOf("scaleX", "scaleY")
                // Scales the capture button from its current size down to 0.9 and back from 0.9 to
                // 1.0, each step lasting flash_animation_duration_millis.
                val shrinkAnimators = properties.map { property ->
                    ObjectAnimator.ofFloat(button, property, 0.9f).apply {
                        duration = animationDuration
                    }
                }
                val growAnimators = properties.map { property ->
                    ObjectAnimator.ofFloat(button, property, 0.9f, 1.0f).apply {
                        duration = animationDuration
                    }
                }
                val shrinkPlayback: ShrinkAnimationPlayback =
                    ScaleShrinkAnimation(shrinkAnimators, button, growAnimators)

                try {
                    // The shutter icon replaces the flash icon while the shrink plays; the method
                    // then waits for the shrink and for the saving job, if takePicture has
                    // returned one by then.
                    val shrinkDone = shrinkPlayback.play()
                    withContext(Dispatchers.Main) {
                        shutterIcon.visibility = View.VISIBLE
                        flashIcon.visibility = View.GONE
                    }
                    shrinkDone.await()
                    savingJob?.join()
                } finally {
                    // NonCancellable makes a cancelled capture still complete the deferred and
                    // reverse the button animation.
                    withContext(NonCancellable) {
                        captureFinished.complete(Unit)
                        shrinkPlayback.reverse()
                    }
                }
            }
            true -> {
                Logger.info(TAG, "recording a video")
                try {
                    camera.switchToVideoMode()
                } catch (e: CameraException.VideoCaptureUnsupported) {
                    Logger.error(TAG, "Video capturing is not supported by this device: $e", e)
                    // Marks video as unsupported for the rest of the process, falls back to photo
                    // mode and returns without capturing anything.
                    Capabilities.videoSupported = false
                    this.videoModeActive = false
                    Notifications.show(activity, R.string.video_not_supported_general_error_title)
                    activity.refreshCaptureMode()
                    return
                }

                withContext(Dispatchers.Main) {
                    // The capture button stays disabled for the whole recording and is enabled
                    // again in the finally below.
                    btnCapture.isEnabled = false
                }

                captureJob = scope.launch(Dispatchers.IO) {
                    try {
                        Logger.info(TAG, "Start video recording")
                        camera.takeVideo(5000L)?.let { uri -> withContext(Dispatchers.Main) { onVideoRecorded(uri) } }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Logger.error(TAG, "Error while taking video: $e", e)
                    } finally {
                        // Runs on Main and is not cancellable, so the recording UI is reset and
                        // the button enabled even after onPause has cancelled the job.
                        withContext(Dispatchers.Main + NonCancellable) {
                            hideRecordingUi()
                            btnCapture.isEnabled = true
                        }
                    }
                }
                // Runs after the recording job was launched; captureMedia returns while the
                // recording goes on.
                showRecordingUi()
            }
        }
    }

    suspend fun switchVideoMode(isVideoMode: Boolean) {
        mutex.withLock {
            // The switch is disabled while the camera is reconfigured, and the finally enables it
            // again on every path.
            videoModeSwitch.isEnabled = false
            try {
                if (isVideoMode) {
                    camera.switchToVideoMode()
                } else {
                    camera.startCameraConfiguration()
                }
                this.videoModeActive = isVideoMode
            } catch (e: CameraException.VideoCaptureUnsupported) {
                Logger.error(TAG, "Video capturing is not supported by this device: $e", e)
                Capabilities.videoSupported = false
                this.videoModeActive = false
                Notifications.show(activity, R.string.video_not_supported_general_error_title)
            } finally {
                videoModeSwitch.isEnabled = true
            }
        }
    }

    /**
     * False when no capture has run yet or the last one has finished or was cancelled.
     */
    fun isCaptureActive() = captureJob?.isActive == true

    fun updateFlashButton() {
        // A null answer counts as no flash. The button is hidden without a flash unit and shown
        // again with one.
        if (camera.hasFlashUnit() != true) {
            flashButton.visibility = View.GONE
        } else {
            flashButton.visibility = View.VISIBLE
        }
        // Video mode forces the flash off without changing the saved setting.
        if (videoModeActive == true) {
            flashMode = CameraFlashMode.Off
            return
        }
        flashMode = AppSettings.getInstance().flashMode!!.toFlashMode()
    }

    fun rotateViews(rotation: Float): Boolean {
        // The side button frame's rotation serves as the starting angle for all four views.
        val lastRotation = sideButtonFrame.rotation
        listOf(
            flashButton,
            sideButtonFrame,
            videoModeSwitch,
            backButton
        ).forEach { it.rotate(lastRotation, rotation).start() }

        // True when the rotation changed; for example 0 to 90 gives true. The animations are
        // started even when both angles are equal.
        return lastRotation != rotation
    }


    companion object {
        private val TAG = CameraControllerType.CAMERA_X.tag
    }

    object Capabilities {
        /** False once the camera has refused to record videos. */
        @Volatile
        internal var videoSupported = true

        @JvmStatic
        fun isVideoSupported() = videoSupported
    }
}
