/*
 * Collects a feedback message and an optional email address, trims and checks them, then stores
 * and submits them through AppUserFeedback and reports the outcome to the caller as the activity
 * result. onCreate reads the intent extras and wires up the checkbox and the buttons. Submit runs
 * submitFeedback, which calls persistFeedback and then either shows the confirmation layout or
 * finishes. The submitted flag set by persistFeedback decides whether finishWithResult returns
 * RESULT_OK or RESULT_CANCELED. The binding and subjectKey are set in onCreate, which must run
 * before any handler.
 */
package com.quarinex.scanner.activities

import databinding.ContactFormBinding
import feedback.AppResultFeedback
import feedback.AppUserFeedback
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.Toast
import androidx.annotation.LayoutRes
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.LocaleUtils
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.Preconditions

/**
 * A form to submit feedback to the developers.
 * Start for result to know if the submission was successful or not.
 *
 * If the optional intent argument [EXTRA_DEFAULT_MSG_TEXT] is provided (and not null),
 * it is prefilled into the message field.
 */
class ContactFormActivity : BaseActivity(R.layout.contact_form) {

    /**
     * Becomes true only after persistFeedback has stored and submitted a message, and
     * finishWithResult reads it to pick the result code.
     */
    private var submitted = false

    /**
     * Read from EXTRA_REQUIRE_EMAIL, false when the extra is absent.
     */
    private var requireEmail = false

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.contact_form

    /**
     * The toolbar is shown only when dismissable is true, and it starts as false.
     */
    override fun isToolbarEnabled(): Boolean
        = dismissable

    private lateinit var activityInnerContactFormBinding: ContactFormBinding

    private var feedback: AppResultFeedback? = null
    /**
     * Falls back to SUBJECT_KEY_UNKNOWN_SUBJECT when the intent has no subject key.
     */
    private lateinit var subjectKey: String
    private var dismissable = false

    /**
     * Builds the record from the current locale's language, the email (null when not included),
     * the id of the attached AppResultFeedback (null if none) and the subject key, then persists
     * it before submitting it.
     */
    private fun persistFeedback(message: String, userEmail: String?) {
        Preconditions.checkNotEmpty(message, "The given user message text must not be empty")
        val appUserFeedback = AppUserFeedback(message, LocaleUtils.currentLocale().language, null, userEmail,
            feedback?.id, subjectKey)
        appUserFeedback.persist()
        appUserFeedback.submit()
        submitted = true
    }

    private fun setSoftInputAdjustPan() {
        // Asks for the soft keyboard to be hidden for this window, which is used once the form is
        // swapped for the confirmation view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun finishWithResult() {
        val resultIntent = Intent()
        // The result intent carries no data, so the caller learns the outcome only from the result
        // code.
        setResult(if (submitted) RESULT_OK else RESULT_CANCELED, resultIntent)
        finish()
    }

    //<editor-fold desc="Event handlers">
    private fun onFeedbackToggled(activity: ContactFormActivity, button: CompoundButton?, checked: Boolean) {
        // Calls the onEmailRequired hook when email is switched on while the email field is still
        // empty.
        if (checked && activity.activityInnerContactFormBinding.emailEditText.getText().toString().isEmpty()) {
            activity.onEmailRequired()
        }

        // The email field is visible only while the checkbox is checked.
        activity.activityInnerContactFormBinding.emailLayout.visibility = if (checked) View.VISIBLE else View.GONE
    }

    private fun onCancelClicked(activity: ContactFormActivity, view: View?) {
        activity.finishWithResult()
    }

    private fun onSubmitClicked(activity: ContactFormActivity, view: View?) {
        activity.submitFeedback()
    }
    //</editor-fold>

    private fun submitFeedback() {
        val withEmail = activityInnerContactFormBinding.includeEmailCheckBox.isChecked()
        var userAdditionalText = activityInnerContactFormBinding.messageEditText.getText().toString()

        // Omit spaces at the beginning and end of the text
        var firstNonSpaceIndex = 0
        // Trims both ends and treats any character whose code is at most that of a space,
        // including control characters, as blank. For "  hi \n", first moves from 0 to 2, then
        // last moves from 5 to 3, and the result is "hi".
        var lastNonSpaceIndex = userAdditionalText.length - 1
        var contentStarted = false
        while (firstNonSpaceIndex <= lastNonSpaceIndex) {
            val isSpace = userAdditionalText[if (!contentStarted) firstNonSpaceIndex else lastNonSpaceIndex].code <= ' '.code
            if (!contentStarted) {
                if (!isSpace) {
                    contentStarted = true
                } else {
                    firstNonSpaceIndex++
                }
            } else {
                if (!isSpace) {
                    break
                } else {
                    lastNonSpaceIndex--
                }
            }
        }

        // For empty or all-blank input, first ends at the length and last at length - 1, so the
        // result is an empty string.
        userAdditionalText = userAdditionalText.subSequence(firstNonSpaceIndex, lastNonSpaceIndex + 1).toString()

        val userEmailText: String?
        if (userAdditionalText.isEmpty()) {
            // With an empty message a toast is shown and the form stays open, with nothing stored.
            Toast.makeText(MainApp.getAppContext(), R.string.feedback_missing_message, Toast.LENGTH_SHORT).show()
            return
        } else if (withEmail) {
            userEmailText = activityInnerContactFormBinding.emailEditText.getText().toString()
            // Null or text not fully matching Android's Patterns.EMAIL_ADDRESS is rejected, and
            // the form stays open.
            if (!isValidEmail(userEmailText)) {
                Toast.makeText(MainApp.getAppContext(), R.string.feedback_invalid_email, Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            userEmailText = null
        }


        // Reached only with a non-empty trimmed message and, when email is included, an email that
        // passed the check.
        persistFeedback(userAdditionalText, userEmailText)

        // If the user has given an email, show the confirmation view instead of the form
        if (withEmail) {
            // The activity is not finished on this path, so only the confirmation view changes.
            activityInnerContactFormBinding.formLayout.visibility = View.GONE
            activityInnerContactFormBinding.confirmationLayout.visibility = View.VISIBLE
            setSoftInputAdjustPan()    // Hide the soft keyboard
        } else {
            Toast.makeText(MainApp.getAppContext(), R.string.feedback_wish_fast_app, Toast.LENGTH_SHORT).show()
            // Without an email the activity finishes at once, and since submitted is now true the
            // caller gets RESULT_OK.
            finishWithResult()
        }
    }

    /**
     * Hook with an empty body here, called from onFeedbackToggled.
     */
    protected fun onEmailRequired() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findViewById needs the content view to exist, so this must come after super.onCreate.
        activityInnerContactFormBinding = ContactFormBinding.bind(findViewById(R.id.mainLayout))

        // A missing extra gives null, and the submission then carries no attached feedback id.
        feedback = intent.getSerializableExtra(EXTRA_FEEDBACK) as AppResultFeedback?
        subjectKey = intent.getStringExtra(EXTRA_USER_FEEDBACK_SUBJECT_KEY) ?: SUBJECT_KEY_UNKNOWN_SUBJECT

        val defaultMessageText = intent.getStringExtra(EXTRA_DEFAULT_MSG_TEXT)
        val explanation = intent.getStringExtra(EXTRA_TEXT_EXPLANATION)
        if (defaultMessageText != null) {
            activityInnerContactFormBinding.messageEditText.setText(defaultMessageText)
        }
        if (explanation != null) {
            activityInnerContactFormBinding.messageEditText.setHint(explanation)
        }
        // When both extras are given, the hint is hidden behind the prefilled text, so this case
        // is logged and reported but does not stop the form.
        if (defaultMessageText != null && explanation != null) {
            val e = RuntimeException("If you specify EXTRA_DEFAULT_MSG_TEXT and EXTRA_TEXT_EXPLANATION, EXTRA_TEXT_EXPLANATION will never be used.")
            Logger.warn(getLogTag(), "If you specify EXTRA_DEFAULT_MSG_TEXT and EXTRA_TEXT_EXPLANATION, EXTRA_TEXT_EXPLANATION will never be used.")
            Logger.reportException(e)
        }


        requireEmail = intent.getBooleanExtra(EXTRA_REQUIRE_EMAIL, false)
        if (requireEmail) {
            // Forcing the box checked and hiding it makes submitFeedback always take the email
            // path, so a valid email is required. No listener is set, so onFeedbackToggled never
            // runs.
            activityInnerContactFormBinding.includeEmailCheckBox.isChecked = true
            activityInnerContactFormBinding.includeEmailCheckBox.isEnabled = false
            activityInnerContactFormBinding.includeEmailCheckBox.visibility = View.GONE
            activityInnerContactFormBinding.emailLayout.visibility = View.VISIBLE
        } else {
            // Only when email is optional does the checkbox toggle the email field.
            activityInnerContactFormBinding.includeEmailCheckBox.setOnCheckedChangeListener { button, checked ->
                onFeedbackToggled(this, button, checked) }
        }

        activityInnerContactFormBinding.cancelButton.setOnClickListener { onCancelClicked(this, it) }
        activityInnerContactFormBinding.submitButton.setOnClickListener { onSubmitClicked(this, it) }
    }

    companion object {
        /**
         * Common prefix for every extra key declared below.
         */
        private const val EXTRA_PACKAGE = "com.quarinex.catscanner.ContactFormActivity"
        const val EXTRA_DEFAULT_MSG_TEXT = "$EXTRA_PACKAGE.EXTRA_DEFAULT_MSG_TEXT"

        /**
         * Optional explanation text, set as hint for the message field.
         * It is not visible if [EXTRA_DEFAULT_MSG_TEXT] is given.
         */
        const val EXTRA_TEXT_EXPLANATION = "$EXTRA_PACKAGE.EXTRA_TEXT_EXPLANATION"

        /**
         * Optionally, a AppResultFeedback object can be added to the intent extras; it is attached
         * to the submitted feedback.
         */
        const val EXTRA_FEEDBACK = "$EXTRA_PACKAGE.EXTRA_FEEDBACK"

        /**
         * If true, always require a correct email address
         */
        const val EXTRA_REQUIRE_EMAIL = "$EXTRA_PACKAGE.EXTRA_REQUIRE_EMAIL"

        const val EXTRA_USER_FEEDBACK_SUBJECT_KEY = "${EXTRA_PACKAGE}.EXTRA_USER_FEEDBACK_SUBJECT_KEY"

        /**
         * Subject keys are intended to give some background info about what the feedback is about,
         * given as [EXTRA_USER_FEEDBACK_SUBJECT_KEY] in the intent.
         *
         * By default, [SUBJECT_KEY_UNKNOWN_SUBJECT] is used.
         */
        const val SUBJECT_KEY_UNKNOWN_SUBJECT = "UNKNOWN_SUBJECT"

        /**
         * Null gives false, otherwise the whole text must match the platform's email pattern.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
}
