/*
 * Lets the user publish a post built from one history scan plus optional text; the scan is
 * identified by its timestamp in the intent. onCreate looks the entry up and closes at once when
 * none matches. Sending validates the draft locally, checks whether the current user is blocked
 * from posting, writes the post, records it in the user's stats and finishes. The send button
 * stays disabled during the attempt. Errors show in the inline error view or as a toast, or lead
 * to a guideline prompt followed by a retry.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.feedback.BlockStatus
import app.feedback.PostDraft
import app.user.AuthUser
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.gui.socialfeed.askToAcceptGuidelines
import com.quarinex.scanner.gui.socialfeed.getErrorStringResId
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.persisting.database.InvalidPostChoice
import com.quarinex.scanner.persisting.database.PostingWithoutAcceptingGuidelines
import com.quarinex.scanner.utils.formatTodayOrDate
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.launch

/**
 * Creates a post that shares a scan (history entry) with an optional text.
 */
class CreatePostActivity : BaseActivity(R.layout.activity_create_post) {

    private lateinit var entry: HistoryEntry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.create_post_title)
        // -1 is the fallback when the extra is missing; if getEntry finds nothing, the screen
        // finishes and returns before any view is set up.
        entry = HistoryStore.getInstance().getEntry(intent.getLongExtra(EXTRA_HISTORY_ENTRY_TIMESTAMP, -1L))
            ?: run { finish(); return }
        findViewById<ImageView>(R.id.create_post_image).setImageBitmap(entry.peekBitmapCropped())
        val text = findViewById<EditText>(R.id.create_post_text)
        findViewById<Button>(R.id.create_post_send).setOnClickListener { send(text.text.toString().trim()) }
    }

    /** Validates the draft and sends it; the screen closes once the post is written. */
    private fun send(text: String) {
        // Text that trims to empty is passed as null rather than as an empty string.
        val draft = PostDraft.NewHistoryEntryPost(text.ifEmpty { null }, null, entry)
        val validation = draft.validatePost()
        if (!validation.isValid()) {
            showError(validation.getMessage())
            return
        }
        val sendButton = findViewById<Button>(R.id.create_post_send)
        // Disabled so a second tap cannot start another send; the finally block re-enables it on
        // every outcome, including the early return for a blocked user.
        sendButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val postingState = MainApp.getInstance().database.currentLoggedinUser()?.getPostingState()
                // With no current user the state is null, and the post is sent without this check.
                if (postingState is BlockStatus.BlockedUntil) {
                    showError(getString(R.string.posting_blocked_until, postingState.date.formatTodayOrDate()))
                    return@launch
                }
                MainApp.getInstance().database.sendNewPost(draft)
                // Stats are recorded only after the write succeeds; an exception from sendNewPost
                // skips both this call and finish.
                AuthUser.getCurrentUser()?.stats?.recordPostPublished(this@CreatePostActivity)
                finish()
            } catch (e: InvalidPostChoice) {
                showError(e.validation.getMessage())
            } catch (e: PostingWithoutAcceptingGuidelines) {
                // Sends the same text again after the guideline prompt.
                askToAcceptGuidelines { send(text) }
            } catch (e: DatabaseError) {
                Toast.makeText(this@CreatePostActivity, e.getErrorStringResId(tagOf(this@CreatePostActivity)), Toast.LENGTH_LONG).show()
            } finally {
                sendButton.isEnabled = true
            }
        }
    }

    private fun showError(message: String?) {
        findViewById<TextView>(R.id.create_post_error).apply {
            this.text = message
            visibility = View.VISIBLE
        }
    }

    companion object {
        const val EXTRA_HISTORY_ENTRY_TIMESTAMP = "com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP"

        fun start(activity: Activity, entry: HistoryEntry) {
            activity.startActivity(
                Intent(activity, CreatePostActivity::class.java).putExtra(EXTRA_HISTORY_ENTRY_TIMESTAMP, entry.timestamp)
            )
        }
    }
}
