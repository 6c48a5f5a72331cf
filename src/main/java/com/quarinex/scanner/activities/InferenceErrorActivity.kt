/*
 * Shows a failed classification passed in as a serializable exception extra. The screen gets a
 * bold title, a description and a set of retry, settings and hint controls chosen from what the
 * exception reports. Debug builds add the exception message, its cause and any server request ID
 * to the description. onResume reads the related history entry from the same intent on every
 * resume. It deletes entries too incomplete to keep and hides the entry section when no entry
 * remains. tryAgainNow needs that entry and reruns inference for it by timestamp.
 */
package com.quarinex.scanner.activities

import databinding.ActivityInnerInferenceErrorBinding
import databinding.ContentInferenceErrorTopBinding

import config.AppConstants

import android.content.Intent
import android.os.Bundle
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button

import image.ImageUtils

import com.quarinex.scanner.R
import com.quarinex.scanner.exceptions.NoValidHistoryEntryIntentException
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailed
import com.quarinex.scanner.exceptions.serverrequestfailed.ServerRequestFailedServerError
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.shopping.ShoppingManager
import com.quarinex.scanner.utils.Logger

class InferenceErrorActivity : BaseActivity(R.layout.activity_inference_error) {
    override fun getLayoutResId(): Int = R.layout.base_layout
    override fun isBottomNavEnabled(): Boolean = true
    override fun getThemeRes(): Int? = R.style.Theme_CatScanner_Fullscreen

    /**
     * Makes the whole title bold, from index 0 to the string's length.
     */
    override fun getTitleSpannable(): SpannableString {
        val spannableString = SpannableString(getString(R.string.inference_error_title))
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Set in onResume. Null when the intent names no valid entry or the entry was deleted as
     * incomplete.
     */
    private var historyEntry: HistoryEntry? = null
    private lateinit var contentInferenceErrorTopBinding: ContentInferenceErrorTopBinding
    private lateinit var activityInnerInferenceErrorBinding: ActivityInnerInferenceErrorBinding

    @Suppress("UNUSED_PARAMETER")
    private fun onRetryLater(unused: View) {
        Logger.info(TAG, "The user wants to retry later.")
        onBackPressed()
    }

    /**
     * Finishes after starting the rerun, so this error screen does not stay on the back stack.
     */
    fun tryAgainNow(@Suppress("UNUSED_PARAMETER") view: View?) {
        Logger.info(TAG, "The user wants to retry right now.")
        // Relies on onResume having found a history entry.
        val he = historyEntry!!
        InferenceActivity.startRerun(this, he.getTimestamp())
        finish()
    }

    fun openSettings() {
        Logger.info(TAG, "Opening the settings activity (to let the user toggle the offline mode.")
        val starterIntent: Intent = Intent(this, SettingsActivity::class.java)
        startActivity(starterIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityInnerInferenceErrorBinding = ActivityInnerInferenceErrorBinding.bind(findViewById(R.id.innerLayoutInferenceError))
        contentInferenceErrorTopBinding = ContentInferenceErrorTopBinding.bind(findViewById(R.id.contentErrorLayout))
        activityInnerInferenceErrorBinding.retryLaterButton.setOnClickListener { view: View -> this.onRetryLater(view) }
        activityInnerInferenceErrorBinding.tryAgainButton.setOnClickListener { view: View? -> this.tryAgainNow(view) }
        // Both buttons open the same settings screen.
        val settingsButtons: List<Button> = listOf(activityInnerInferenceErrorBinding.settingsButton, activityInnerInferenceErrorBinding.offlineSettingsButton)
        for (settingsButton in settingsButtons) {
            settingsButton.setOnClickListener { unused: View? -> this.openSettings() }
        }


        ImageUtils.setResource(contentInferenceErrorTopBinding.iconView, R.drawable.inference_error_icon)

        val ingStartedIntent: Intent = intent
        // The extra is cast to ClassificationFailed without a check, so a missing extra or one of
        // another type throws here.
        val classificationFailedException = ingStartedIntent.getSerializableExtra("com.quarinex.catscanner.EXTRA_CLASSIFICATION_FAILED_EXCEPTION") as ClassificationFailed
        var errorTitle: String? = getString(classificationFailedException.titleResId())
        val detailResId = classificationFailedException.detailResId()
        // With no detail resource the description starts empty. If it stays empty, the message
        // view is hidden later.
        var errorDescription: String? = if (detailResId != null) getString(detailResId) else ""
        if (AppConstants.isDebugBuild()) {
            errorDescription += """
                
                
                Debug information:
                ${classificationFailedException.message}
                """.trimIndent()

            val rootCauseException = classificationFailedException.cause
            if (rootCauseException != null) {
                // The cause is added only if its message is not already inside the exception's
                // message. A null cause message becomes "", which every string contains, so it is
                // never appended.
                if (classificationFailedException.message?.contains(rootCauseException.message ?: "") != true) {
                    errorDescription += """
                        
                        Caused by: ${rootCauseException.message}
                        """.trimIndent()
                }
                // A request ID is shown only for server errors, and as "unknown" when the error
                // has none.
                if (rootCauseException is ServerRequestFailedServerError) {
                    errorDescription += """
                        
                        Request ID: ${rootCauseException.requestId() ?: "unknown"}
                        """.trimIndent()
                }

            }
        }

        contentInferenceErrorTopBinding.titleView.text = errorTitle
            if (!errorDescription!!.isEmpty()) {
            contentInferenceErrorTopBinding.messageView.text = errorDescription
        } else {
            contentInferenceErrorTopBinding.messageView.visibility = View.GONE
        }
        // Some failures report that retrying is pointless, and this hides both retry buttons.
        if (classificationFailedException.shouldHideRetry()) {
            activityInnerInferenceErrorBinding.retryButtonContainer.visibility = View.GONE
        }
        // An online failure for an ad-free user shows the ads hint. An offline failure shows the
        // offline hint. Any other case shows neither hint.
        if (!classificationFailedException.isOffline() && ShoppingManager.state().isAdFree()) {
            activityInnerInferenceErrorBinding.offlineHint.visibility = View.GONE
            activityInnerInferenceErrorBinding.adsHint.visibility = View.VISIBLE
        } else if (classificationFailedException.isOffline()) {
            activityInnerInferenceErrorBinding.offlineHint.visibility = View.VISIBLE
            activityInnerInferenceErrorBinding.adsHint.visibility = View.GONE
        } else {
            activityInnerInferenceErrorBinding.offlineHint.visibility = View.GONE
            activityInnerInferenceErrorBinding.adsHint.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the entry is read again from the intent each time the screen
        // returns.
        try {
            historyEntry = HistoryStore.parseHistoryEntryFromIntent(intent)
        } catch (e: NoValidHistoryEntryIntentException) {
            Logger.warn(TAG, "Could not re-cover the failed history entry.")
            Logger.logException(e)
            historyEntry = null
        }
        // An entry that lacks its minimum data is deleted from the store and then treated as
        // missing.
        if (historyEntry != null && !historyEntry!!.hasMinimumDataToStayAlive()) {
            Logger.warn(TAG, "Deleting incomplete history entry")
            historyEntry!!.delete()
            historyEntry = null
        }
        // Without an entry, the entry container is hidden.
        if (historyEntry == null) {
            activityInnerInferenceErrorBinding.entryContainer.visibility = View.GONE
        }
    }

    companion object {
        private val TAG = InferenceErrorActivity::class.java.simpleName
    }
}
