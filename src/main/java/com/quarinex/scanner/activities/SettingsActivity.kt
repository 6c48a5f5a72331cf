/*
 * Shows the settings screen for premium status, ads, the frame count and the offline data
 * download, and keeps the download controls in step with the download service. Each resume reads
 * the stored settings and the current download state to set up the views, then registers a
 * receiver whose broadcasts move the screen between the not-downloaded, running, paused, error,
 * extracting and ready states. Buttons and switches call DownloadService to start, pause, cancel
 * or delete, and AppSettings stores the user's choices. The progressVisible flag, set by the state
 * methods, decides whether the play/pause button resumes or pauses.
 */
package com.quarinex.scanner.activities

import databinding.FullPostView
import offline.OfflineDataInfo
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import image.ImageUtils
import app.notification.AppSettings
import app.resolvable2.ReceiverRegistry
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.ads.AdManager
import com.quarinex.scanner.ads.observeAdShown
import com.quarinex.scanner.gui.GuiUtils
import com.quarinex.scanner.services.DownloadService
import com.quarinex.scanner.shopping.ShoppingManager
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.NetworkUtils
import com.xw.repo.BubbleSeekBar
import download.DownloadProgress
import download.DownloadState
import kotlinx.coroutines.flow.launchIn
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class SettingsActivity : BaseActivity(R.layout.activity_settings) {

    // View Binding
    private lateinit var binding: FullPostView

    /**
     * True after showDownloadMessage (paused, error, not downloaded) and false after
     * showDownloadRunning, so playOrPauseOfflineDataDownload resumes when true and pauses when
     * false.
     */
    private var progressVisible: Boolean = false

    /**
     * Non-null exactly while a receiver is registered; the register and unregister methods check
     * it so that at most one receiver is registered at a time.
     */
    private var progressReceiver: ProgressReceiver? = null

    companion object {

        private val TAG = SettingsActivity::class.java.simpleName

        private fun formatMegabytes(bytes: Long): String {
            // Divides by 1048576 (1024 × 1024), so 52428800 bytes gives 50.0.
            val megabytes = bytes / 1048576.0
            // Uses the device locale, so the decimal separator may be a comma, as in "50,00".
            return String.format(Locale.getDefault(), "%.2f", megabytes)
        }

        fun formatProgress(downloadedBytes: Long, totalBytes: Long): String {
            // For example, 52428800 of 104857600 bytes gives "50.00 / 100.00 MB".
            return formatMegabytes(downloadedBytes) + " / " + formatMegabytes(totalBytes) + " MB"
        }

        /**
         * With the default false, ad consent (isAdsAllowed) also counts; with true, only a premium
         * state counts.
         */
        fun isAdFreeOrConsented(includingTrialPremium: Boolean = false): Boolean {
            if (!includingTrialPremium) {
                return ShoppingManager.state().isPremium() || AdManager.instance.isAdsAllowed
            } else {
                return ShoppingManager.state().isPremium()
            }
        }

        /**
         * Uses the default argument, so this is premium or ads allowed.
         */
        fun isAdFree() = isAdFreeOrConsented()

        /** Whether this app offers offline mode, and so this screen: its flavor has offline data. */
        fun isOfflineAvailable() = true
    }

    /**
     * Makes the base activity show the up button in the toolbar.
     */
    override fun showsUpButton() = true

    // Disable controls so that they cannot be clicked
    private fun disableControls() {
        // Called before the user's download actions; the switch, cancel and play/pause buttons
        // stay disabled until the dialog is dismissed or a non-progress broadcast arrives.
        binding.offlineSwitch.isEnabled = false
        binding.cancelButton.isEnabled = false
        binding.playPauseButton.isEnabled = false
        binding.cancelButton.alpha = 0.5f
        binding.playPauseButton.alpha = 0.5f
    }

    // Re-enable controls so they can be clicked as before
    private fun enableControls() {
        // Undoes disableControls, including the half-transparent alpha that marks the buttons as
        // disabled.
        binding.offlineSwitch.isEnabled = true
        binding.cancelButton.isEnabled = true
        binding.playPauseButton.isEnabled = true
        binding.cancelButton.alpha = 1.0f
        binding.playPauseButton.alpha = 1.0f
    }

    /**
     * Picks the offline section's view state. A ready download comes first, then extracting, and
     * only after those the service's RUNNING or PAUSED status.
     */
    private fun updateDownloadState() {
        val offlineDataInfo = OfflineDataInfo.getDesiredOfflineDataInfo()
        val isOfflineModeActive = AppSettings.getInstance().isOfflineModeActive

        // The section is kept visible when offline mode is active or when data is available, even
        // if the other is false.
        if (!isOfflineModeActive && !offlineDataInfo.isAvailable) {
            // Hide impossible offline options if there is no download available yet and offline mode is not requested at all.
            binding.offlineSection.visibility = View.GONE
            return
        }

        binding.offlineSection.visibility = View.VISIBLE
        // The listener is detached while the stored value is written to the switch, so this
        // programmatic change does not run applyOfflineDataSetting, which could pause a running
        // download.
        binding.offlineSwitch.setOnCheckedChangeListener(null)
        binding.offlineSwitch.isChecked = AppSettings.getInstance().isDownloadWithWifiOnly
        binding.offlineSwitch.setOnCheckedChangeListener { buttonView, isChecked -> applyOfflineDataSetting(buttonView, isChecked) }

        if (offlineDataInfo.isAvailable) {
            showDownloadedAndExtracted()
        } else if (offlineDataInfo.isExtracting) {
            showExtracting()
        } else {
            // Any status other than RUNNING or PAUSED is shown as not downloaded.
            when (DownloadService.getDownloadStatus()) {
                DownloadState.RUNNING -> showDownloadStarted()
                DownloadState.PAUSED -> {
                    showDownloadPaused()
                    // Runs after showDownloadPaused, so on resume a paused download shows no
                    // progress row, while a pause broadcast leaves the row as it was.
                    binding.progressRow.visibility = View.GONE
                }
                else -> showNotDownloaded()
            }
        }
    }

    /**
     * The icon and label follow only isOfflineModeActive, not the download state.
     */
    private fun updateOfflineDataIcon() {
        if (AppSettings.getInstance().isOfflineModeActive) {
            ImageUtils.setResource(binding.offlineIcon, R.drawable.download_active)
            binding.offlineLabel.setText(R.string.label_download_offline_data_active)
        } else {
            ImageUtils.setResource(binding.offlineIcon, R.drawable.download)
            binding.offlineLabel.setText(R.string.label_download_offline_data_inactive)
        }
    }

    private fun setupSeekBar() {
        // Lets the bubble seek bar realign its floating bubble while the outer scroll view
        // scrolls.
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            binding.frameSeekBar.correctOffsetWhenContainerOnScrolling()
        }

        // Add the % symbol to the progress number
        binding.frameSeekBar.setCustomSectionTextArray { _, sectionArray ->
            for (i in 0 until sectionArray.size()) {
                // Each section label gets a "%" appended, so a label of 20 shows as "20%".
                sectionArray.setValueAt(i, sectionArray[sectionArray.keyAt(i)] + "%")
            }
            sectionArray
        }

        // Initial progress adjustment
        val currentFrames = (AppSettings.getInstance().framesNumber * 5).toFloat()
        val maxProgress = binding.frameSeekBar.max.toFloat()
        val minProgress = binding.frameSeekBar.min.toFloat()
        val adjustedProgress = min(currentFrames, maxProgress)
        // Clamps the value into the bar's range; for example, 30 frames gives 150, which is cut to
        // 100 if the bar's max is 100.
        val finalProgress = max(adjustedProgress, minProgress)
        binding.frameSeekBar.setProgress(finalProgress)

        binding.frameSeekBar.setOnProgressChangedListener(FrameProgressListener())
    }

    /**
     * Called from onResume; the null check stops a second registration when the activity resumes
     * again.
     */
    private fun registerDownloadReceiver() {
        if (progressReceiver == null) {
            Logger.i(TAG, "Registering offline data download listener.")
            val receiver = ProgressReceiver()
            val progressFilter: IntentFilter = IntentFilter().apply {
                // Every action listed here has a matching branch in ProgressReceiver.onReceive; an
                // action added here without a branch would still reach enableControls.
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_STARTED_OR_RESUMED")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_PAUSED")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_CANCELLED")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DELETED")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_ERROR")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_PROGRESS")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOADED_BUT_NOT_EXTRACTED")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOADED_AND_EXTRACTED")
                addAction("com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_POSTPONED_BAD_INTERNET")
            }
            ReceiverRegistry.register(receiver, progressFilter, false)
            progressReceiver = receiver
        }
    }

    /**
     * Called from onPause, so broadcasts are not delivered to this screen while it is in the
     * background.
     */
    private fun unregisterDownloadReceiver() {
        if (progressReceiver != null) {
            Logger.i(TAG, "UNregistering offline data download listener.")
            progressReceiver?.let { ReceiverRegistry.unregister(it) }
            progressReceiver = null
        }
    }

    // Listen for download progress to update the UI, for example the progress bar
    private inner class ProgressReceiver : BroadcastReceiver() {
        /**
         * Maps each download broadcast to one of the state methods and then re-enables the
         * controls that the user's actions disabled.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getStringExtra("com.quarinex.catscanner.EXTRA_INTENT_ID")
            // Progress broadcasts are not logged, so that frequent updates do not flood the log.
            if (intent.action != "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_PROGRESS")
                Logger.i(TAG, "Receiving local broadcast signal " + intent.action + " (id: " + id)

            when (intent.action) {
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_STARTED_OR_RESUMED" -> showDownloadStarted()
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_PAUSED" -> showDownloadPaused()
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_CANCELLED",
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DELETED" -> showNotDownloaded()
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_ERROR" -> showDownloadError()
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_PROGRESS" -> {
                    // The progress payload is optional; a progress broadcast without it leaves the
                    // views unchanged.
                    val progress = intent.getSerializableExtra(
                        "com.quarinex.catscanner.DownloadService.EXTRA_DOWNLOAD_PROGRESS"
                    ) as DownloadProgress?
                    if (progress != null)
                        onDownloadProgress(progress)
                    // Returns early, so progress updates never re-enable the controls; only a
                    // state change does.
                    return
                }
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOADED_BUT_NOT_EXTRACTED" -> showExtracting()
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOADED_AND_EXTRACTED" -> showDownloadedAndExtracted()
                "com.quarinex.catscanner.DownloadService.BROADCAST_OFFLINE_DATA_DOWNLOAD_POSTPONED_BAD_INTERNET" -> {
                    // A postponed download looks the same as a failed one, and a short toast gives
                    // the connection as the reason.
                    showDownloadError()
                    Toast.makeText(
                        MainApp.appContext,
                        R.string.msg_download_paused_because_bad_connection,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            enableControls()
        }
    }

    /**
     * Resets the progress views to zero and shows the resume icon through showDownloadMessage, so
     * the next play/pause click requests a download.
     */
    fun showNotDownloaded() {
        binding.offlineSwitch.visibility = View.VISIBLE
        showDownloadMessage(R.string.h_offline_mode_not_downloaded)

        binding.cancelButton.visibility = View.GONE
        binding.progressBar.progress = 0
        binding.progressBar.isIndeterminate = false
        binding.progressText.text = ""
        binding.progressRow.visibility = View.GONE

        // If offline mode is not active, hide the download state view.
        if (!AppSettings.getInstance().isOfflineModeActive) {
            // The whole offline section disappears when offline mode is off, in line with the
            // early return in updateDownloadState.
            binding.offlineSection.visibility = View.GONE
        }
    }

    /**
     * Hides the download controls and leaves only the cancel button, which then goes through the
     * same cancel-or-delete dialog.
     */
    fun showDownloadedAndExtracted() {
        binding.offlineSwitch.visibility = View.GONE
        binding.progressRow.visibility = View.GONE
        binding.playPauseButton.visibility = View.GONE
        binding.cancelButton.visibility = View.VISIBLE
        binding.progressText.setText(R.string.msg_unpause_offline_data_download)
    }

    fun showExtracting() {
        binding.offlineSwitch.visibility = View.GONE
        binding.playPauseButton.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the cancel button's space in the layout while it cannot
        // be used.
        binding.cancelButton.visibility = View.INVISIBLE
        binding.progressBar.isIndeterminate = true
        binding.sizeText.text = ""
        binding.progressText.setText(R.string.msg_extracting_offline_data)
    }

    /**
     * Sets progressVisible through showDownloadMessage, so the next play/pause click retries the
     * download.
     */
    fun showDownloadError() {
        showDownloadMessage(R.string.h_offline_mode_download_failed)
        binding.progressRow.visibility = View.GONE
        binding.progressText.text = ""
        binding.progressBar.progress = 0
        binding.cancelButton.visibility = View.GONE
        binding.progressBar.isIndeterminate = false
    }

    /**
     * The pause icon together with progressVisible = false makes the next play/pause click pause
     * the download.
     */
    private fun showDownloadRunning() {
        progressVisible = false
        binding.statusIcon.setImageResource(R.drawable.download_pause)
        binding.statusText.setText(R.string.label_download_state_running)
        binding.statusText.visibility = View.VISIBLE
        binding.playPauseButton.visibility = View.VISIBLE
    }

    /**
     * Shows the resume icon with the given status text and sets progressVisible so the play/pause
     * button resumes.
     */
    private fun showDownloadMessage(resId: Int) {
        progressVisible = true
        binding.statusIcon.setImageResource(R.drawable.download_resume)
        binding.statusText.setText(resId)
        binding.statusText.visibility = View.VISIBLE
        binding.playPauseButton.visibility = View.VISIBLE
    }

    fun showDownloadPaused() {
        binding.progressText.text = ""
        showDownloadMessage(R.string.label_download_state_paused)
    }

    /**
     * Integer percent, for example 52428800 × 100 / 104857600 = 50; the product is done in Long so
     * that large byte counts fit.
     */
    fun onDownloadProgress(progress: DownloadProgress) {
        val progressPercent: Long = progress.downloadedBytes * 100 / progress.totalBytes
        binding.progressBar.progress = progressPercent.toInt()
        binding.sizeText.text = formatProgress(progress.downloadedBytes, progress.totalBytes)
        binding.progressBar.isIndeterminate = false
    }

    /**
     * Shows the progress row and the pause state without resetting the bar, so the next progress
     * broadcast fills it in.
     */
    fun showDownloadStarted() {
        binding.progressBar.isIndeterminate = false
        binding.progressRow.visibility = View.VISIBLE
        binding.progressText.text = ""
        showDownloadRunning()
        binding.playPauseButton.visibility = View.VISIBLE
        binding.cancelButton.visibility = View.VISIBLE
    }

    override fun getThemeRes(): Int? {
        return R.style.ExterminatorTheme_DarkActionBar
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_with_toolbar
    }

    /**
     * Unregisters before super.onPause so the receiver cannot call into views after the activity
     * pauses.
     */
    override fun onPause() {
        unregisterDownloadReceiver()
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is built from the scroll view found in the inflated layout, so every binding
        // access needs onCreate to have run first.
        binding = FullPostView.bind(findViewById(R.id.my_scroll_view))

        binding.buyPremiumButton.setOnClickListener { view -> onBtnBuyPremiumClicked(view) }
        binding.cancelButton.setOnClickListener { view -> cancelOrDeleteOfflineDataDownload(view) }
        binding.playPauseButton.setOnClickListener { view -> playOrPauseOfflineDataDownload(view) }
        // This listener is replaced on every updateDownloadState, which detaches it and attaches
        // it again.
        binding.offlineSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            applyOfflineDataSetting(buttonView, isChecked)}
        binding.adConsentButton.setOnClickListener { view -> openAdConsentForm(view) }

        setupSeekBar()

        // Collects the ad-shown flow only for as long as the activity's lifecycle scope lasts.
        observeAdShown(this).launchIn(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()

        // Apply the premium-related settings
        if (ShoppingManager.state().isPremium()) {
            binding.premiumBadge.visibility = View.VISIBLE
            val isTrialActive = ShoppingManager.state().isTrialActive()
            if (isTrialActive) {
                binding.premiumHint.visibility = View.GONE
                GuiUtils.setActivated(binding.premiumBadge, true)
            } else {
                binding.premiumHint.visibility = View.VISIBLE
                GuiUtils.setActivated(binding.premiumBadge, false)
            }
        } else {
            binding.premiumHint.visibility = View.GONE
            binding.premiumBadge.visibility = View.GONE
        }

        // Apply the ad-related settings
        binding.adBanner.visibility = if (AdManager.instance.isAdsAllowed) View.VISIBLE else View.GONE
        // Offline mode switch
        binding.adsSwitch.setOnCheckedChangeListener(null)
        binding.adsSwitch.isChecked = AppSettings.getInstance().isOfflineModeActive
        binding.adsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            applyAdsSetting(buttonView, isChecked)
        }

        // Update download state
        updateDownloadState()
        // Registered after the views are set from the current state, so later broadcasts update a
        // screen that is already correct.
        registerDownloadReceiver()

        // Realigns the seek bar bubble after the layout may have changed while paused.
        binding.frameSeekBar.correctOffsetWhenContainerOnScrolling()
    }

    /**
     * Open the consent form again.
     */
    fun openAdConsentForm(v: View?) {
        Logger.i(TAG, "User wants to change his/her ad consent.")
        AdManager.instance.showConsentForm(this)
    }

    /**
     * Go to the shopping page.
     */
    fun onBtnBuyPremiumClicked(v: View?) {
        ShoppingActivity.start(this)
    }

    /**
     * Request to cancel or delete the current download or downloaded state.
     */
    fun cancelOrDeleteOfflineDataDownload(v: View?) {
        // The controls stay disabled until the dialog closes; the dismiss listener turns them on
        // again for either answer.
        disableControls()
        val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AppDialogTheme)

        alertBuilder.setPositiveButton(
            R.string.button_yes_make_it,
            DialogInterface.OnClickListener { dialog, which -> DownloadService.requestCancelOrDelete() }
        )

        alertBuilder.setNegativeButton(
            R.string.button_no_keep_it,
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
        )

        alertBuilder.setOnDismissListener(
            DialogInterface.OnDismissListener { dialog -> enableControls() }
        )

        alertBuilder.setMessage(R.string.do_you_really_want_that).setTitle(R.string.button_caption_cancel)
        val dialog: AlertDialog = alertBuilder.create()
        dialog.show()
    }

    /**
     * Request to play or pause the current download.
     */
    fun playOrPauseOfflineDataDownload(view: View?) {
        disableControls()
        // progressVisible true means resume: the bar turns indeterminate until the first progress
        // broadcast sets a value.
        if (progressVisible) {
            binding.progressBar.isIndeterminate = true
            DownloadService.requestDownloadIfAppropriate()
        } else {
            // Controls stay disabled until the service's paused broadcast reaches the receiver.
            DownloadService.requestPauseDownload()
        }
    }

    /**
     * Persist the setting if the user wants to download only with WiFi or also with mobile internet.
     */
    fun applyOfflineDataSetting(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checked means download only over WiFi.
        AppSettings.getInstance().isDownloadWithWifiOnly = isChecked

        // If downloading is now restricted to WiFi and a download is running without WiFi,
        // pause it by simulating a click on the pause/download button.
        if (isChecked) {
            // progressVisible false means a download is running; with no WiFi it goes through the
            // same pause path as a button click.
            if (!progressVisible && !NetworkUtils.isWifiConnected(this)) {
                playOrPauseOfflineDataDownload(binding.playPauseButton)
            }
        }
    }

    /**
     * Called when the user clicks on the switch to download or stop downloading the offline data.
     */
    fun applyAdsSetting(buttonView: CompoundButton?, isChecked: Boolean) {
        // The switch stores whether offline mode is active, and switching it off also records that
        // it was turned off by hand.
        AppSettings.getInstance().setIsOfflineModeActive(isChecked)
        if (!isChecked) {
            AppSettings.getInstance().setOfflineModeHasBeenDisabledManuallyOnce()
        }
        // Turning offline mode off while a download runs pauses it through the normal button path.
        if (!isChecked && !progressVisible) {
            // Pause the running download by simulating a click on the pause/download button
            playOrPauseOfflineDataDownload(binding.playPauseButton)
        }
        updateOfflineDataIcon()
        // Refreshed last, so the section can hide at once when offline mode is off and no data is
        // available.
        updateDownloadState()
    }


    /**
     * Saves the frame count only when the user finishes a change, not on each step of the drag.
     */
    class FrameProgressListener : BubbleSeekBar.OnProgressChangedListener {
        override fun onProgressChanged(
            bubbleSeekBar: BubbleSeekBar,
            progress: Int,
            progressFloat: Float,
            fromUser: Boolean
        ) {
            // not needed
        }

        override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
            // not needed
        }

        override fun getProgressOnFinally(
            bubbleSeekBar: BubbleSeekBar,
            progress: Int,
            progressFloat: Float,
            fromUser: Boolean
        ) {
            // Integer division back to frames, for example a progress of 23 gives 4 frames.
            val frames = progress / 5
            Logger.i(TAG, "Setting new frame number: $frames")
            AppSettings.getInstance().framesNumber = frames
        }
    }
}
