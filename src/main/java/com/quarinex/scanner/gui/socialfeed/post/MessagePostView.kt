package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.getString

/**
 * View for displaying a message with a string resource.
 * The resource id is passed to the [setMessageText] method.
 */
class MessagePostView(context: Context) : PostContainerView(context) {

    init {
        inflateLayout()
    }

    /**
     * Sets the message text to the passed string resource.
     *
     * @param messageStringResource The string resource id of the message to display.
     */
    fun setMessageText(@StringRes messageStringResource : Int) {
        val messageTextView = findViewById<TextView>(R.id.message)
        // The resource id is resolved to text here; the view stays INVISIBLE until this is called.
        messageTextView.text = messageStringResource.getString()
        messageTextView.visibility = View.VISIBLE
    }

    override fun inflateLayout() {
        super.inflateLayout()
        inflate(context, R.layout.message_post_layout, postContainerBinding.postContentContainer)
        val messageTextView = findViewById<TextView>(R.id.message)
        // INVISIBLE keeps the message's space reserved until setMessageText fills and shows it.
        messageTextView.visibility = View.INVISIBLE
    }
}
