/*
 * Checks the contact form end to end. The submit helper types a message into a freshly set-up form
 * and presses send. A non-blank message is kept in the feedback store until the pending requests
 * run. After that it appears in Firestore and leaves the store. A blank message is turned away
 * with a toast.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.google.firebase.firestore.FirebaseFirestore
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.persistable.UserFeedbackStore
import com.quarinex.scanner.services.goOnline
import com.quarinex.scanner.services.runPendingRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The contact form stores a message and the pending-request service sends it. */
@RunWith(RobolectricTestRunner::class)
class ContactFormActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before they
     * are filled and clicked. The activity is returned so each test can check whether it is
     * finishing.
     */
    private fun submit(message: String): ContactFormActivity {
        val activity = Robolectric.buildActivity(ContactFormActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.messageEditText).setText(message)
        activity.findViewById<Button>(R.id.submitButton).performClick()
        return activity
    }

    @Test
    fun filledMessageIsStoredThenSent() {
        // The leading spaces and trailing newline are expected to be trimmed before the message is
        // stored.
        val activity = submit("  The scanner took my cat for a dog.\n")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // single() fails unless exactly one feedback item is waiting.
        val waiting = UserFeedbackStore.getInstance().loadAll(false).single()
        assertEquals("The scanner took my cat for a dog.", waiting.feedbackText)

        // The item stays in the store until these two calls run. Afterwards the store is empty and
        // the document named by the stored id holds the text under "text".
        goOnline()
        runPendingRequests()

        assertTrue(UserFeedbackStore.getInstance().loadAll(false).isEmpty())
        val sent = FirebaseFirestore.getInstance().collection("flavors").document("cat")
            .collection("userFeedback").document(waiting.id).get().result
        assertEquals("The scanner took my cat for a dog.", sent.get("text"))
    }

    @Test
    fun emptyMessageIsRefused() {
        // A message of only whitespace counts as empty. The form stays open, shows the
        // missing-message toast and stores nothing.
        val activity = submit(" \n ")
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.feedback_missing_message), ShadowToast.getTextOfLatestToast())
        assertTrue(UserFeedbackStore.getInstance().loadAll(false).isEmpty())
    }
}
