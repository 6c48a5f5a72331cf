/*
 * Shows a single top-level post with its comments in a FeedFragment and lets the user answer it.
 * The post travels in the intent as a parcelable resolvable, reaches the fragment through
 * PostFeedArguments, and is resolved again each time a comment is sent. After a comment is
 * written, the fragment reloads without clearing its items. When the user has not accepted the
 * guidelines, they are asked to accept them and the send is tried again.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.feedback.NewComment
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.SocialFeedViewHolderFactory
import com.quarinex.scanner.fragments.FeedFragment
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.gui.socialfeed.PostFeedVariety
import com.quarinex.scanner.gui.socialfeed.askToAcceptGuidelines
import com.quarinex.scanner.gui.socialfeed.getErrorStringResId
import com.quarinex.scanner.gui.socialfeed.post.DefaultTopLevelPostActionListener
import com.quarinex.scanner.gui.socialfeed.post.NoOpPostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.persisting.database.PostingWithoutAcceptingGuidelines
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.database.resolvable.then
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.launch

/**
 * A post with its comments ([PostFeedVariety]), and a field to answer it.
 */
class CommentsActivity : BaseActivity(R.layout.activity_comments), DefaultTopLevelPostActionListener {

    override val hostActivity: BaseActivity get() = this

    private lateinit var post: ParcelableResolvable<TopLevelPost>

    /**
     * Looked up on each access rather than stored, so it finds whatever fragment the manager
     * currently holds in the container; it is null before one is added.
     */
    private val feedFragment: FeedFragment?
        get() = supportFragmentManager.findFragmentById(R.id.comments_content) as? FeedFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.comments)
        @Suppress("DEPRECATION")
        post = intent.getParcelableExtra(EXTRA_POST)!!
        // This runs only on first creation: after recreation the fragment manager restores the
        // existing FeedFragment, and adding another would stack a second feed.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.comments_content, FeedFragment.createInstance(PostFeedArguments(post)))
            }
        }
        val input = findViewById<EditText>(R.id.comment_input)
        findViewById<Button>(R.id.comment_send).setOnClickListener { answer(input) }
    }

    /** Validates the text, writes it as a comment of the post and shows it in the list. */
    private fun answer(input: EditText) {
        val comment = NewComment(input.text.toString().trim(), null)
        val validation = comment.validateText()
        // A null validation counts as valid, so the comment is sent.
        if (validation != null && !validation.isValid()) {
            input.error = validation.getMessage()
            return
        }
        lifecycleScope.launch {
            try {
                // If the post no longer resolves, the send ends silently and the text stays in the
                // field.
                val topLevelPost = post.resolve() ?: return@launch
                topLevelPost.answer(comment)
                input.text.clear()
                feedFragment?.reload(clearExisting = false)
            } catch (e: PostingWithoutAcceptingGuidelines) {
                // The callback sends from the same field again, and its text is still there
                // because it is cleared only after a successful answer.
                askToAcceptGuidelines { answer(input) }
            } catch (e: DatabaseError) {
                Toast.makeText(this@CommentsActivity, e.getErrorStringResId(tagOf(this@CommentsActivity)), Toast.LENGTH_LONG).show()
            }
        }
    }

    /** The post and its comments. */
    class PostFeedArguments(private val post: ParcelableResolvable<TopLevelPost>) : FeedFragment.FeedFragmentArguments {
        /**
         * The hosting activity serves as the listener only when it implements PostActionListener;
         * otherwise the no-op listener is used.
         */
        override fun getFeedVariety(activity: FragmentActivity): FeedVariety = PostFeedVariety(
            MainApp.getInstance().database,
            activity as? PostActionListener ?: NoOpPostActionListener,
            SocialFeedViewHolderFactory,
            post.then { it.concretize() },
        )

        override fun getItemToShow(): Resolvable<*>? = null

        override fun describeContents() = 0

        /**
         * Only the post is written, and createFromParcel reads it back in the same single-field
         * form.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(post, flags)

        companion object CREATOR : Parcelable.Creator<PostFeedArguments> {
            override fun createFromParcel(parcel: Parcel): PostFeedArguments {
                // Reads the nested parcelable with this class's loader; a null read fails at the
                // non-null assertion.
                @Suppress("DEPRECATION")
                return PostFeedArguments(parcel.readParcelable(PostFeedArguments::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<PostFeedArguments?> = arrayOfNulls(size)
        }
    }

    companion object {
        const val EXTRA_POST = "com.quarinex.catscanner.EXTRA_POST"

        fun start(activity: Activity, post: TopLevelPost) {
            // Stores the post's resolvable form in the extra, which onCreate reads back and
            // asserts non-null.
            activity.startActivity(Intent(activity, CommentsActivity::class.java).putExtra(EXTRA_POST, post.asResolvable()))
        }
    }
}
